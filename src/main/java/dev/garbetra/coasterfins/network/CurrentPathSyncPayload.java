/*
 * Mirrors the whole current-path graph to clients. from wraps a server CurrentGraph's marker and
 * segment lists. write serialises each marker (id, position, heading, two lengths, air flag) and
 * each segment (id, endpoint ids, flags, speed, width, kind), and read rebuilds them in the same
 * order. handle assembles a fresh graph on the client thread and swaps it in through
 * CurrentPaths.replaceClient.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.current.CurrentGraph;
import dev.garbetra.coasterfins.logic.current.CurrentMarker;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentSegment;
import dev.garbetra.coasterfins.logic.current.SegmentKind;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A full snapshot of the current-path graph, sent to clients to replace their copy. */
public record CurrentPathSyncPayload(List<CurrentMarker> markers, List<CurrentSegment> segments)
        implements CustomPacketPayload {

    public static final Type<CurrentPathSyncPayload> TYPE =
            new Type<>(CoasterFins.id("current_sync"));

    public static final StreamCodec<FriendlyByteBuf, CurrentPathSyncPayload> STREAM_CODEC =
            StreamCodec.of(CurrentPathSyncPayload::write, CurrentPathSyncPayload::read);

    public static CurrentPathSyncPayload from(CurrentGraph graph) {
        return new CurrentPathSyncPayload(graph.markers(), graph.segments());
    }

    private static void write(FriendlyByteBuf buf, CurrentPathSyncPayload p) {
        buf.writeVarInt(p.markers().size());
        for (CurrentMarker m : p.markers()) {
            buf.writeUUID(m.id);
            buf.writeDouble(m.pos.x);
            buf.writeDouble(m.pos.y);
            buf.writeDouble(m.pos.z);
            buf.writeDouble(m.heading.x);
            buf.writeDouble(m.heading.y);
            buf.writeDouble(m.heading.z);
            buf.writeDouble(m.plusLen);
            buf.writeDouble(m.minusLen);
            buf.writeBoolean(m.airOk);
        }
        buf.writeVarInt(p.segments().size());
        for (CurrentSegment s : p.segments()) {
            buf.writeUUID(s.id);
            buf.writeUUID(s.from);
            buf.writeUUID(s.to);
            buf.writeBoolean(s.reversed);
            // Speed and width travel as 32-bit floats, so the client gets them rounded to float
            // precision, while marker positions and headings stay full doubles.
            buf.writeFloat((float) s.cruiseSpeed);
            buf.writeFloat((float) s.width);
            buf.writeBoolean(s.fromPlus);
            buf.writeBoolean(s.toPlus);
            // The kind rides as one flag: true for LIFT and false for anything else, which read
            // maps back to CURRENT.
            buf.writeBoolean(s.kind == SegmentKind.LIFT);
        }
    }

    private static CurrentPathSyncPayload read(FriendlyByteBuf buf) {
        int mc = buf.readVarInt();
        List<CurrentMarker> markers = new ArrayList<>(mc);
        for (int i = 0; i < mc; i++) {
            UUID id = buf.readUUID();
            Vec3 pos =
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            Vec3 heading =
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            // Java evaluates constructor arguments left to right, so plusLen, minusLen and airOk
            // are read in the same order write put them.
            markers.add(new CurrentMarker(id, pos, heading, buf.readDouble(), buf.readDouble(), buf.readBoolean()));
        }
        int sc = buf.readVarInt();
        List<CurrentSegment> segments = new ArrayList<>(sc);
        for (int i = 0; i < sc; i++) {
            // The argument order here must match write exactly: id, from, to, reversed, speed,
            // width, fromPlus, toPlus, then the lift flag.
            CurrentSegment s = new CurrentSegment(buf.readUUID(), buf.readUUID(), buf.readUUID(),
                    buf.readBoolean(), buf.readFloat(), buf.readFloat(),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean() ? SegmentKind.LIFT : SegmentKind.CURRENT);
            segments.add(s);
        }
        return new CurrentPathSyncPayload(markers, segments);
    }

    @Override
    public Type<CurrentPathSyncPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentPathSyncPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A new graph is built rather than the client's existing one being edited, so the
            // existing graph is untouched until replaceClient runs.
            CurrentGraph g = new CurrentGraph();
            for (CurrentMarker m : payload.markers()) {
                g.putMarker(m);
            }
            // Segments are added after every marker, so each segment's from and to ids already
            // name markers in the graph when it goes in.
            for (CurrentSegment s : payload.segments()) {
                g.putSegment(s);
            }
            // ensureHeadings runs only once the graph is complete, before the graph is handed to
            // CurrentPaths.
            g.ensureHeadings();
            CurrentPaths.replaceClient(g);
        });
    }
}
