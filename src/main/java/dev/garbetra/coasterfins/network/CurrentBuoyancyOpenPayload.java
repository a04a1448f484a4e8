/*
 * Opens the water-current buoyancy controls on the client for one sub-level, filled in with the
 * on/off state and strength the server sent. The three values go straight to
 * ClientCalls.openBuoyancy.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.CoasterFins;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-to-client: open the water-current buoyancy controls for a sub-level with the given state. */
public record CurrentBuoyancyOpenPayload(UUID id, boolean on, int strength) implements CustomPacketPayload {
    public static final Type<CurrentBuoyancyOpenPayload> TYPE =
            new Type<>(CoasterFins.id("current_buoyancy_open"));
    /**
     * Uses the same UUID, boolean and VarInt layout as the buoyancy action payload, so the
     * controls can send values back in the shape the server reads.
     */
    public static final StreamCodec<FriendlyByteBuf, CurrentBuoyancyOpenPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUUID(p.id());
                        buf.writeBoolean(p.on());
                        buf.writeVarInt(p.strength());
                    },
                    buf -> new CurrentBuoyancyOpenPayload(buf.readUUID(), buf.readBoolean(), buf.readVarInt()));

    @Override
    public Type<CurrentBuoyancyOpenPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentBuoyancyOpenPayload pkt, IPayloadContext ctx) {
        // Queued so ClientCalls runs on the main client thread rather than the network thread that
        // decoded the packet.
        ctx.enqueueWork(() -> ClientCalls.openBuoyancy(pkt.id(), pkt.on(), pkt.strength()));
    }
}
