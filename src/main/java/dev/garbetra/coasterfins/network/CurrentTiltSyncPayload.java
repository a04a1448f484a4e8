/*
 * Carries per-junction tilt entries to clients. The codec sends a replace flag, a VarInt count,
 * and then an id, lock flag and byte-coded pitch for each entry. handle passes the list to
 * CurrentTilt on the client's main thread, which either replaces all state or merges the entries
 * in.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Per-junction current tilt state, mirrored to clients. {@code replace} = full
 * re-sync; false = incremental. The pitch rides as one byte in 45° steps
 * (int -> byte(pitch/45) -> int(*45)).
 */
public record CurrentTiltSyncPayload(boolean replace, List<CurrentTiltSyncPayload.Entry> entries)
        implements CustomPacketPayload {

    /**
     * One junction's tilt: its UUID, its lock flag, and its pitch in degrees.
     */
    public record Entry(java.util.UUID id, boolean locked, int pitch) {
    }

    public static final Type<CurrentTiltSyncPayload> TYPE =
            new Type<>(CoasterFins.id("current_tilt_sync"));

    public static final StreamCodec<FriendlyByteBuf, CurrentTiltSyncPayload> STREAM_CODEC =
            StreamCodec.of(CurrentTiltSyncPayload::write, CurrentTiltSyncPayload::read);

    private static void write(FriendlyByteBuf buf, CurrentTiltSyncPayload p) {
        buf.writeBoolean(p.replace());
        buf.writeVarInt(p.entries().size());
        for (Entry e : p.entries()) {
            buf.writeUUID(e.id());
            buf.writeBoolean(e.locked());
            // Only multiples of 45 fit: a pitch of 90 sends 2 and -45 sends -1, while 60 sends 1
            // and so reads back as 45.
            buf.writeByte(e.pitch() / 45);
        }
    }

    private static CurrentTiltSyncPayload read(FriendlyByteBuf buf) {
        boolean replace = buf.readBoolean();
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            java.util.UUID id = buf.readUUID();
            boolean locked = buf.readBoolean();
            // Reading a signed byte keeps negative pitches, so -1 gives -45.
            int pitch = buf.readByte() * 45;
            entries.add(new Entry(id, locked, pitch));
        }
        return new CurrentTiltSyncPayload(replace, entries);
    }

    @Override
    public Type<CurrentTiltSyncPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentTiltSyncPayload payload, IPayloadContext ctx) {
        // The store change runs on the client's main thread rather than the network thread.
        ctx.enqueueWork(() -> {
            if (payload.replace()) {
                CurrentTilt.replaceClient(payload.entries());
            } else {
                CurrentTilt.applyClient(payload.entries());
            }
        });
    }
}
