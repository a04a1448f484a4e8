/*
 * Runs on the server for each edit to the saved water-current path graph: placing, connecting,
 * moving and deleting markers, deleting, reversing and resizing segments, and dragging a marker's
 * tip. The static factories build every op in one fixed seven-field layout, and single-target ops
 * repeat the first UUID in the second slot. The handler resolves where each UUID sits through at
 * and requires mayEdit for both. Ops that put something at the raw position also need mayEdit
 * there. It then changes the graph held by CurrentPathSavedData, and every in-place field change
 * is followed by CurrentPaths.dirty.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.current.CurrentGraph;
import dev.garbetra.coasterfins.logic.current.CurrentMarker;
import dev.garbetra.coasterfins.logic.current.CurrentPathSavedData;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentPick;
import dev.garbetra.coasterfins.logic.current.CurrentSegment;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server edits to the water-current path graph, validated and marked dirty server-side. */
public record CurrentGraphActionPayload(byte op, UUID a, UUID b, float x, float y, float z, float value)
        implements CustomPacketPayload {
    /**
     * Ops are sent as one byte, and any value the switch below does not handle does nothing.
     */
    public static final byte PLACE = 0;
    public static final byte CONNECT = 1;
    public static final byte DEL_MARKER = 2;
    public static final byte DEL_SEGMENT = 3;
    public static final byte REVERSE = 4;
    public static final byte SPEED = 5;
    public static final byte WIDTH = 6;
    public static final byte MOVE_MARKER = 7;
    // Drag a marker tip: the new tip position arrives in x/y/z.
    public static final byte MOVE_H0 = 8;
    public static final byte MOVE_H1 = 9;

    /** The editor picks markers and tips up to 64 blocks along the look; a width tip sits up to 8 from its midpoint. */
    private static final double EDIT_RANGE = 72.0;

    public static final Type<CurrentGraphActionPayload> TYPE = new Type<>(CoasterFins.id("current_action"));
    /**
     * Every op sends both UUIDs and all four floats whether it uses them or not, so each packet
     * has the same fixed layout.
     */
    public static final StreamCodec<FriendlyByteBuf, CurrentGraphActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeByte(p.op());
                        buf.writeUUID(p.a());
                        buf.writeUUID(p.b());
                        buf.writeFloat(p.x());
                        buf.writeFloat(p.y());
                        buf.writeFloat(p.z());
                        buf.writeFloat(p.value());
                    },
                    buf -> new CurrentGraphActionPayload(
                            buf.readByte(), buf.readUUID(), buf.readUUID(), buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat()));

    /**
     * The two random UUIDs match no marker or segment, so at falls back to pos for both and the
     * permission checks are made at the placement spot.
     */
    public static CurrentGraphActionPayload place(Vec3 pos) {
        return new CurrentGraphActionPayload(PLACE, UUID.randomUUID(), UUID.randomUUID(),
                (float) pos.x, (float) pos.y, (float) pos.z, 0);
    }

    public static CurrentGraphActionPayload connect(UUID from, UUID to) {
        return new CurrentGraphActionPayload(CONNECT, from, to, 0, 0, 0, 0);
    }

    /**
     * The same id fills both slots, so the second permission check resolves to the same marker or
     * segment rather than to the raw position.
     */
    public static CurrentGraphActionPayload deleteMarker(UUID id) {
        return new CurrentGraphActionPayload(DEL_MARKER, id, id, 0, 0, 0, 0);
    }

    public static CurrentGraphActionPayload deleteSegment(UUID id) {
        return new CurrentGraphActionPayload(DEL_SEGMENT, id, id, 0, 0, 0, 0);
    }

    public static CurrentGraphActionPayload reverse(UUID segmentId) {
        return new CurrentGraphActionPayload(REVERSE, segmentId, segmentId, 0, 0, 0, 0);
    }

    /**
     * Speed and width travel in the value float. The server clamps them, so any double is accepted
     * here.
     */
    public static CurrentGraphActionPayload speed(UUID segmentId, double mps) {
        return new CurrentGraphActionPayload(SPEED, segmentId, segmentId, 0, 0, 0, (float) mps);
    }

    public static CurrentGraphActionPayload width(UUID segmentId, double width) {
        return new CurrentGraphActionPayload(WIDTH, segmentId, segmentId, 0, 0, 0, (float) width);
    }

    /** Drag a marker's tip to {@code pos}. */
    public static CurrentGraphActionPayload dragHandle(UUID markerId, Vec3 pos) {
        return new CurrentGraphActionPayload(MOVE_H0, markerId, markerId, (float) pos.x, (float) pos.y, (float) pos.z, 0);
    }

    public static CurrentGraphActionPayload moveMarker(UUID markerId, Vec3 pos) {
        return new CurrentGraphActionPayload(MOVE_MARKER, markerId, markerId, (float) pos.x, (float) pos.y, (float) pos.z, 0);
    }

    @Override
    public Type<CurrentGraphActionPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentGraphActionPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player.level() instanceof ServerLevel level)) {
                return;
            }
            // The position is rebuilt from the packet's floats, so it matches the client's pick
            // only to float precision.
            Vec3 pos = new Vec3(pkt.x(), pkt.y(), pkt.z());
            CurrentGraph edited = CurrentPathSavedData.get(level).graph();
            // These ops create or move something at pos itself, so pos gets its own permission
            // check besides the checks at a and b.
            boolean placing = pkt.op() == PLACE || pkt.op() == MOVE_MARKER || pkt.op() == MOVE_H0;
            // Each UUID is checked where it resolves: at a marker's position, at a segment's
            // midpoint, or at pos when the id names neither.
            if (!mayEdit(player, level, at(edited, pkt.a(), pos)) || !mayEdit(player, level, at(edited, pkt.b(), pos))
                    || placing && !mayEdit(player, level, pos)) {
                return;
            }
            switch (pkt.op()) {
                case PLACE -> CurrentPaths.addMarker(level, pos);
                case CONNECT -> CurrentPaths.connect(level, pkt.a(), pkt.b());
                case DEL_MARKER -> CurrentPaths.deleteMarker(level, pkt.a());
                case DEL_SEGMENT -> CurrentPaths.deleteSegment(level, pkt.a());
                // Each REVERSE flips the flag, so two in a row restore the first direction. An id
                // that names no segment is ignored.
                case REVERSE -> {
                    CurrentSegment s = CurrentPathSavedData.get(level).graph().segment(pkt.a());
                    if (s != null) {
                        s.reversed = !s.reversed;
                        CurrentPaths.dirty(level);
                    }
                }
                case SPEED -> {
                    CurrentSegment s = CurrentPathSavedData.get(level).graph().segment(pkt.a());
                    if (s != null) {
                        // Cruise speed is held between 0.5 and 20, so a request of 25 stores 20.0
                        // and a request of 0.1 stores 0.5.
                        s.cruiseSpeed = Mth.clamp(pkt.value(), 0.5, 20.0);
                        CurrentPaths.dirty(level);
                    }
                }
                case WIDTH -> {
                    CurrentSegment s = CurrentPathSavedData.get(level).graph().segment(pkt.a());
                    if (s != null) {
                        // Width is held between 0.5 and 8, so a request of 12 stores 8.0.
                        s.width = Mth.clamp(pkt.value(), 0.5, 8.0);
                        CurrentPaths.dirty(level);
                    }
                }
                case MOVE_MARKER ->
                    dragMarker(level, pkt.a(), pos);
                case MOVE_H0 -> {
                    CurrentGraph graph = CurrentPathSavedData.get(level).graph();
                    CurrentMarker m = graph.marker(pkt.a());
                    // If the marker is gone by the time the packet arrives, there is nothing to
                    // drag and nothing is marked dirty.
                    if (m == null) {
                        break;
                    }
                    // Lift-only markers take the tip anywhere as a vertical drag; others need water at the tip and
                    // count as vertical when the height changes by more than 0.12.
                    boolean liftOnly = (m.airOk || graph.hasLiftIncident(m.id)) && !graph.hasCurrentIncident(m.id);
                    if (liftOnly) {
                        m.dragTip(pos, true);
                        CurrentPaths.dirty(level);
                    } else if (CurrentPick.waterAt(level, pos)) {
                        // For a marker at y 62.0, a tip at 62.1 differs by 0.1 and is a horizontal
                        // drag, while a tip at 62.5 is vertical. A non-lift tip that is off water
                        // is dropped with no change.
                        boolean vertical = Math.abs(pos.y - m.pos.y) > 0.12;
                        m.dragTip(pos, vertical);
                        CurrentPaths.dirty(level);
                    }
                }
                default -> {
                }
            }
        });
    }

    /** Whether the player is in the editor's range of {@code at} and may interact there. */
    private static boolean mayEdit(Player player, ServerLevel level, Vec3 at) {
        // Range is measured from the eyes and compared squared. Since 72 * 72 = 5184, a target 70
        // blocks away (4900) passes. mayInteract is then asked about the block that contains the
        // point.
        return player.getEyePosition().distanceToSqr(at) <= EDIT_RANGE * EDIT_RANGE
                && level.mayInteract(player, BlockPos.containing(at));
    }

    /** Where an edit of {@code id} takes place: at the marker, at the segment's midpoint, else at {@code pos}. */
    private static Vec3 at(CurrentGraph graph, UUID id, Vec3 pos) {
        // If an id matched both a marker and a segment, the marker's position would win.
        CurrentMarker m = graph.marker(id);
        CurrentSegment s = graph.segment(id);
        return m != null ? m.pos : s != null ? CurrentPick.midpoint(graph, s) : pos;
    }

    /** Drag a marker to a new spot. An airOk marker with no current segments needs a free air cell; any other marker
     * must land on water. */
    private static void dragMarker(ServerLevel level, UUID markerId, Vec3 pos) {
        CurrentGraph graph = CurrentPathSavedData.get(level).graph();
        CurrentMarker m = graph.marker(markerId);
        if (m == null) {
            return;
        }
        // The air rule holds only while no current segment is attached. Once one is connected, the
        // marker must be moved onto water like any other.
        boolean airOk = m.airOk && !graph.hasCurrentIncident(m.id);
        boolean ok = airOk ? CurrentPick.airCellFree(level, pos) : CurrentPick.waterAt(level, pos);
        if (ok) {
            // Only the marker's position is replaced, and its segments are left as they are.
            m.pos = pos;
            CurrentPaths.dirty(level);
        }
    }
}
