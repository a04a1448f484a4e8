/*
 * Carries water-current buoyancy state from server to client as a list of per-sub-level entries.
 * The replace flag picks between CurrentBuoyancy.replaceClient for a full resync and applyClient
 * for merging a partial update, so one packet type covers both. On the wire the flag comes first,
 * then a VarInt count, then each entry's fields.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.current.CurrentBuoyancy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Replicates water-current buoyancy state (per-{@code UUID} on/strength entries) to the client, either replacing the
 * client's whole map or applying the entries on top of it.
 */
public record CurrentBuoyancySyncPayload(boolean replace, List<Entry> entries) implements CustomPacketPayload {
    /**
     * One sub-level's state, keyed by its UUID, with the same on/strength pair the action and open
     * payloads carry.
     */
    public record Entry(UUID id, boolean on, int strength) {
    }

    public static final Type<CurrentBuoyancySyncPayload> TYPE =
            new Type<>(CoasterFins.id("current_buoyancy_sync"));
    public static final StreamCodec<FriendlyByteBuf, CurrentBuoyancySyncPayload> STREAM_CODEC =
            StreamCodec.of(CurrentBuoyancySyncPayload::write, CurrentBuoyancySyncPayload::read);

    private static void write(FriendlyByteBuf buf, CurrentBuoyancySyncPayload p) {
        buf.writeBoolean(p.replace());
        // The count goes before the entries so read knows how many follow. An empty list is sent
        // as a bare zero.
        buf.writeVarInt(p.entries().size());
        for (Entry e : p.entries()) {
            buf.writeUUID(e.id());
            buf.writeBoolean(e.on());
            buf.writeVarInt(e.strength());
        }
    }

    private static CurrentBuoyancySyncPayload read(FriendlyByteBuf buf) {
        boolean replace = buf.readBoolean();
        int n = buf.readVarInt();
        // The list is presized from the received count. With n = 0 the loop never runs and an
        // empty list is returned.
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            entries.add(new Entry(buf.readUUID(), buf.readBoolean(), buf.readVarInt()));
        }
        return new CurrentBuoyancySyncPayload(replace, entries);
    }

    @Override
    public Type<CurrentBuoyancySyncPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentBuoyancySyncPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The replace flag alone picks the call, and an empty entry list is still passed on.
            if (pkt.replace()) {
                CurrentBuoyancy.replaceClient(pkt.entries());
            } else {
                CurrentBuoyancy.applyClient(pkt.entries());
            }
        });
    }
}
