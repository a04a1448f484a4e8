/*
 * Runs on the server when a client asks to turn a sub-level's water-current buoyancy on or off and
 * set its strength. It looks the id up in the level's sub-level container and needs a live server
 * sub-level whose world centre lies within 24 blocks of the player. Only then are the values
 * passed to CurrentBuoyancy.set. Any failed check drops the request without a reply.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.logic.current.CurrentBuoyancy;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: set a nearby sub-level's water-current buoyancy on/off state and strength. */
public record CurrentBuoyancyActionPayload(UUID id, boolean on, int strength) implements CustomPacketPayload {
    public static final Type<CurrentBuoyancyActionPayload> TYPE =
            new Type<>(CoasterFins.id("current_buoyancy_action"));
    /**
     * The wire order is UUID, boolean, then the strength as a VarInt, and the reader must follow
     * it exactly.
     */
    public static final StreamCodec<FriendlyByteBuf, CurrentBuoyancyActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUUID(p.id());
                        buf.writeBoolean(p.on());
                        buf.writeVarInt(p.strength());
                    },
                    buf -> new CurrentBuoyancyActionPayload(buf.readUUID(), buf.readBoolean(), buf.readVarInt()));

    @Override
    public Type<CurrentBuoyancyActionPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentBuoyancyActionPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The player's level must be a server level, which also stops the work if the packet
            // is handled on a client.
            if (!(player.level() instanceof ServerLevel level)) {
                return;
            }
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                return;
            }
            SubLevel found = container.getSubLevel(pkt.id());
            // A sub-level flagged as removed is treated the same as one that was not found.
            if (!(found instanceof ServerSubLevel sub) || sub.isRemoved()) {
                return;
            }
            Vec3 c = SubLevelWater.worldCenter(sub);
            // Compares squared distances to avoid a square root. Since 24 * 24 = 576, a centre 20
            // blocks away (400) passes and one 25 blocks away (625) is rejected. A null centre is
            // also rejected.
            if (c == null || c.distanceToSqr(player.position()) > 24.0 * 24.0) {
                return;
            }
            // This handler does not bound the strength itself; the received value goes straight
            // through.
            CurrentBuoyancy.set(sub, pkt.on(), pkt.strength());
        });
    }
}
