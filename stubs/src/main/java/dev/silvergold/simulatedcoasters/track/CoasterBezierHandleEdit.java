// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterBezierHandleEdit (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Handle and tilt edits. A curve is stored at its first (host) anchor, i.e. as the graph edge host -> remote;
 * the BezierConnection handed out is a snapshot of that edge.
 */
public final class CoasterBezierHandleEdit {
    public static final double MAX_BANK = Math.PI / 2;

    private CoasterBezierHandleEdit() {
    }

    public record PreviewResult(boolean valid, BezierConnection edited) {
    }

    /** The curve of an edge: ends at the anchor centres, axes = the handle vectors. */
    private static BezierConnection curveOf(CoasterPathEdge e) {
        return new BezierConnection(Couple.create(e.from(), e.to()),
                Couple.create(Vec3.atCenterOf(e.from()), Vec3.atCenterOf(e.to())), Couple.create(e.handle(0), e.handle(1)));
    }

    private static CoasterPathEdge edge(Level level, BlockPos host, BlockPos remote) {
        CoasterPathGraph g = CoasterPathGraphLookup.get(level);
        return g == null ? null : g.find(host, remote);
    }

    /** The curve stored at host toward remote, or null. */
    public static BezierConnection fetchPrimary(Level level, BlockPos host, BlockPos remote) {
        CoasterPathEdge e = edge(level, host, remote);
        return e == null ? null : curveOf(e);
    }

    /** Handle vector at that end (pointing into the curve), or null when anchor is not an end. */
    public static Vec3 tangentIntoFromAnchor(BezierConnection curve, BlockPos anchor) {
        if (curve == null || anchor == null) return null;
        return anchor.equals(curve.bePositions.getFirst()) ? curve.axes.getFirst()
                : anchor.equals(curve.bePositions.getSecond()) ? curve.axes.getSecond() : null;
    }

    /** Dry run of setting an end's handle: valid when finite, non-zero, pointing into the curve, not too long, and the
     *  curve keeps its minimum radius (as commit checks). */
    public static PreviewResult computePreview(ServerLevel level, BlockPos host, BlockPos remote, int endpointIndex,
            Vec3 offset) {
        CoasterPathEdge e = edge(level, host, remote);
        if (e == null || offset == null) return new PreviewResult(false, null);
        int end = endpointIndex == 0 ? 0 : 1;
        Vec3 chord = Vec3.atCenterOf(end == 0 ? e.to() : e.from()).subtract(Vec3.atCenterOf(end == 0 ? e.from() : e.to()));
        double len = offset.length();
        boolean valid = Double.isFinite(len) && len > 1e-6 && offset.dot(chord) > 0
                && len <= CoasterPeerCurveHandleLengths.maxHandleLengthForEdge(level, curveOf(e)) + 1e-9;
        if (!valid) return new PreviewResult(false, null);
        CoasterPathEdge edited = e.copy();
        edited.setHandle(end, offset);
        BezierConnection curve = curveOf(edited);
        if (!CoasterAnchorBezierOptimizer.meetsMinCurveRadiusWithHandleLengths(curve, edited.handle(0).length(),
                edited.handle(1).length())) return new PreviewResult(false, null);
        return new PreviewResult(true, curve);
    }

    /** Sets an end's handle: pointed within the cone around the chord, no longer than the
     *  edge allows, and only when the curve keeps its minimum radius. */
    public static void commit(ServerPlayer player, BlockPos host, BlockPos remote, int endpointIndex, Vec3 offset) {
        ServerLevel level = player.serverLevel();
        CoasterPathEdge e = edge(level, host, remote);
        int end = endpointIndex == 0 ? 0 : 1;
        if (e == null || offset == null) return;
        double len = offset.length();
        if (!Double.isFinite(len) || len < 1e-6) return;
        Vec3 chord = Vec3.atCenterOf(end == 0 ? e.to() : e.from()).subtract(Vec3.atCenterOf(end == 0 ? e.from() : e.to()));
        Vec3 dir = clampUnitVectorWithinCone(offset.scale(1 / len), chord.normalize(), MAX_HANDLE_CONE);
        len = Math.min(len, CoasterPeerCurveHandleLengths.maxHandleLengthForEdge(level, curveOf(e)));
        CoasterPathEdge edited = e.copy();
        edited.setHandle(end, dir.scale(len));
        if (!CoasterAnchorBezierOptimizer.meetsMinCurveRadiusWithHandleLengths(curveOf(edited), edited.handle(0).length(),
                edited.handle(1).length())) return;
        e.setHandle(end, dir.scale(len));
    }

    public static final double MAX_HANDLE_CONE = Math.PI / 2, MAX_LIFT_CONE = Math.PI / 3;

    /** unitCandidate, or the direction at most maxAngleRad from unit0 closest to it. */
    public static Vec3 clampUnitVectorWithinCone(Vec3 unitCandidate, Vec3 unit0, double maxAngleRad) {
        double angle = Math.acos(Math.max(-1, Math.min(1, unitCandidate.dot(unit0))));
        if (angle <= maxAngleRad) return unitCandidate;
        Vec3 axis = unit0.cross(unitCandidate);
        if (axis.lengthSqr() < 1e-12) axis = unit0.cross(Math.abs(unit0.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0));
        return CoasterPathTrackFrame.rotate(unit0, axis.normalize(), maxAngleRad).normalize();
    }

    /** Pitches the handles at the anchor toward the target (lengths kept), within MAX_LIFT_CONE of their direction. */
    public static void commitLift(ServerPlayer player, BlockPos anchorPos, Vec3 target) {
        ServerLevel level = player.serverLevel();
        CoasterPathGraph g = CoasterPathGraphLookup.get(level);
        if (g == null || target == null) return;
        Vec3 want = target.subtract(CoasterAnchorpointBlockEntity.worldCenter(level, anchorPos));
        if (want.lengthSqr() < 1e-12) return;
        for (CoasterPathEdge e : g.edges()) {
            int end = e.from().equals(anchorPos) ? 0 : e.to().equals(anchorPos) ? 1 : -1;
            if (end < 0) continue;
            Vec3 h = e.handle(end);
            double len = h.length();
            if (len < 1e-9) continue;
            Vec3 dir = clampUnitVectorWithinCone(want.normalize(), h.scale(1 / len), MAX_LIFT_CONE);
            Vec3 lifted = new Vec3(h.x, dir.y * len, h.z).normalize().scale(len);
            e.setHandle(end, lifted);
        }
    }

    /** Stretches the one leg of an open end so its handle reaches toward the target (up to the edge's maximum). */
    public static void commitOpenEndExtension(ServerPlayer player, BlockPos anchorPos, Vec3 target) {
        ServerLevel level = player.serverLevel();
        CoasterPathGraph g = CoasterPathGraphLookup.get(level);
        if (g == null || target == null) return;
        CoasterPathEdge leg = null;
        int legs = 0;
        for (CoasterPathEdge e : g.edges()) if (e.from().equals(anchorPos) || e.to().equals(anchorPos)) { leg = e; legs++; }
        if (legs != 1) return;
        int end = leg.from().equals(anchorPos) ? 0 : 1;
        Vec3 h = leg.handle(end);
        double want = target.subtract(CoasterAnchorpointBlockEntity.worldCenter(level, anchorPos)).dot(h.normalize());
        double len = Math.min(want, CoasterPeerCurveHandleLengths.maxHandleLengthForEdge(level, curveOf(leg)));
        if (len > 1e-6) leg.setHandle(end, h.normalize().scale(len));
    }

    /** World target which, given to commitTilt, banks the joint by bankRad relative to the reference. */
    public static Vec3 tiltVirtualTargetWorldForJointBankRadians(Level level, BlockPos anchor, Vec3 reference,
            double bankRad) {
        Vec3 center = CoasterAnchorpointBlockEntity.worldCenter(level, anchor);
        return center.add(CoasterPathTrackFrame.rotate(reference.subtract(center), tangentAt(level, anchor), bankRad));
    }

    /** Banks the joint so that its up direction leans toward the target (around the track tangent). */
    public static void commitTilt(ServerPlayer player, BlockPos anchor, Vec3 target) {
        ServerLevel level = player.serverLevel();
        if (!(level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be)) return;
        Vec3 t = tangentAt(level, anchor);
        Vec3 v = target.subtract(CoasterAnchorpointBlockEntity.worldCenter(level, anchor));
        Vec3 up = new Vec3(0, 1, 0);
        up = up.subtract(t.scale(up.dot(t)));
        v = v.subtract(t.scale(v.dot(t)));
        if (up.lengthSqr() < 1e-9 || v.lengthSqr() < 1e-9) return;
        double bank = Math.atan2(t.dot(up.cross(v)), up.dot(v));
        be.setJointBankRadians((float) clampJointBankRadians(level, anchor, bank));
    }

    public static double clampJointBankRadians(double theta) {
        return Math.max(-MAX_BANK, Math.min(MAX_BANK, theta));
    }

    public static double clampJointBankRadians(Level level, BlockPos anchorPos, double theta) {
        return clampJointBankRadians(theta);
    }

    /** Unit track direction through the anchor (world), from its edges (east without edges). */
    static Vec3 tangentAt(Level level, BlockPos anchor) {
        Vec3 sum = Vec3.ZERO;
        CoasterPathGraph g = CoasterPathGraphLookup.get(level);
        if (g != null) for (CoasterPathEdge e : g.edges()) {
            if (e.from().equals(anchor)) sum = sum.add(CoasterPathGraphManager.sampleEdgePosition(level, e, 1e-3)
                    .subtract(CoasterPathGraphManager.sampleEdgePosition(level, e, 0)).normalize());
            else if (e.to().equals(anchor)) sum = sum.add(CoasterPathGraphManager.sampleEdgePosition(level, e, 1)
                    .subtract(CoasterPathGraphManager.sampleEdgePosition(level, e, 1 - 1e-3)).normalize());
        }
        return sum.lengthSqr() < 1e-12 ? new Vec3(1, 0, 0) : sum.normalize();
    }
}
