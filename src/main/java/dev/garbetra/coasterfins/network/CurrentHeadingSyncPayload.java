/*
 * Carries per-junction heading entries from the server into the client's CurrentHeading store.
 * write and read encode a replace flag, a VarInt count, and then an id, lock flag and yaw for each
 * entry. handle passes the decoded list to CurrentHeading on the game thread. The field order in
 * write and read must stay identical, because nothing on the wire marks where one field ends.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Per-junction current-heading state, mirrored to clients. {@code replace} = full
 * re-sync replacing the client state; false = an incremental update over existing state.
 * The yaw rides as one byte in 45° steps.
 */
public record CurrentHeadingSyncPayload(boolean replace, List<CurrentHeadingSyncPayload.Entry> entries)
        implements CustomPacketPayload {

    /**
     * One junction's heading: its UUID, whether it is locked, and its yaw in degrees.
     */
    public record Entry(java.util.UUID id, boolean locked, int yaw) {
    }

    public static final Type<CurrentHeadingSyncPayload> TYPE =
            new Type<>(CoasterFins.id("current_heading_sync"));

    public static final StreamCodec<FriendlyByteBuf, CurrentHeadingSyncPayload> STREAM_CODEC =
            StreamCodec.of(CurrentHeadingSyncPayload::write, CurrentHeadingSyncPayload::read);

    private static void write(FriendlyByteBuf buf, CurrentHeadingSyncPayload p) {
        buf.writeBoolean(p.replace());
        buf.writeVarInt(p.entries().size());
        for (Entry e : p.entries()) {
            buf.writeUUID(e.id());
            buf.writeBoolean(e.locked());
            // Integer division drops any remainder, so only multiples of 45 survive the trip: 135
            // sends 3 and reads back 135, while 100 sends 2 and reads back 90.
            buf.writeByte(e.yaw() / 45);
        }
    }

    private static CurrentHeadingSyncPayload read(FriendlyByteBuf buf) {
        boolean replace = buf.readBoolean();
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            java.util.UUID id = buf.readUUID();
            boolean locked = buf.readBoolean();
            // readByte is signed, so a byte of -1 (from a yaw of -45) comes back as -45, not as
            // 255 times 45.
            int yaw = buf.readByte() * 45;
            entries.add(new Entry(id, locked, yaw));
        }
        return new CurrentHeadingSyncPayload(replace, entries);
    }

    @Override
    public Type<CurrentHeadingSyncPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentHeadingSyncPayload payload, IPayloadContext ctx) {
        // enqueueWork moves the store update off the network thread onto the client's main thread.
        ctx.enqueueWork(() -> {
            if (payload.replace()) {
                CurrentHeading.replaceClient(payload.entries());
            } else {
                CurrentHeading.applyClient(payload.entries());
            }
        });
    }
}
