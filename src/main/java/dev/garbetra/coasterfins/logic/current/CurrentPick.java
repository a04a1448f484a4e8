package dev.garbetra.coasterfins.logic.current;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Looking-at helpers for the current tool: ray picks against the world and the current graph. */
public final class CurrentPick {

    /** How close to a marker, in blocks, the crosshair ray must pass to pick it. */
    public static final double MARKER_RAY = 1.15;
    /** How close, in blocks, the crosshair ray must pass to a handle tip, an arrow tip, or a
     *  width tip to pick it. */
    public static final double GIZMO_RAY = 0.55;

    private CurrentPick() {}

    /** Where the player's crosshair points for a marker in air, or {@code null}: the water
     *  point wins when one is hit; otherwise the clicked face nudged outward slightly, or the
     *  end of reach when nothing is hit. Null when that spot is inside a full block. */
    public static Vec3 airPoint(Level level, Player player) {
        // A water hit takes priority, so a point on a water surface is used even when a block lies
        // behind it.
        Vec3 water = waterPoint(level, player);
        if (water != null) return water;
        double reach = player.blockInteractionRange();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1F);
        Vec3 end = eye.add(look.scale(reach));
        BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The hit point is nudged 0.05 along the face normal into the neighbouring cell. A hit on
        // a top face at y=64.0 becomes y=64.05, in the cell above.
        Vec3 at = hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.05))
                : end;
        BlockPos p = BlockPos.containing(at.x, at.y, at.z);
        // The result is null whenever the chosen cell is a full collision block, including the
        // end-of-reach point.
        return level.getBlockState(p).isCollisionShapeFullBlock(level, p) ? null : at;
    }

    /** The point where the crosshair ray (clipping blocks and any fluid) hits water within
     *  reach, or {@code null} if it hits nothing or something other than water. */
    public static Vec3 waterPoint(Level level, Player player) {
        double reach = player.blockInteractionRange();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1F);
        Vec3 end = eye.add(look.scale(reach));
        // Fluid.ANY stops the ray at any fluid surface. A non-water fluid such as lava then yields
        // null rather than the block behind it.
        BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        if (hit.getType() != HitResult.Type.BLOCK) return null;
        BlockPos pos = hit.getBlockPos();
        return isWater(level, pos) ? hit.getLocation() : null;
    }

    /** Whether {@code pos} counts as water: inside a water block, or in a block that is not a
     *  full collision block and sits directly on water. */
    public static boolean waterAt(Level level, Vec3 pos) {
        BlockPos p = BlockPos.containing(pos.x, pos.y, pos.z);
        if (isWater(level, p)) return true;
        // A point just above the surface still counts when it sits in air or a partial block
        // directly on water, for example a slab.
        if (!isWater(level, p.below())) return false;
        BlockState state = level.getBlockState(p);
        return !state.isCollisionShapeFullBlock(level, p);
    }

    public static boolean isWater(Level level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        return !fluid.isEmpty() && fluid.is(FluidTags.WATER);
    }

    /** Whether the block containing {@code pos} is not a full collision block. */
    public static boolean airCellFree(Level level, Vec3 pos) {
        BlockPos p = BlockPos.containing(pos.x, pos.y, pos.z);
        return !level.getBlockState(p).isCollisionShapeFullBlock(level, p);
    }

    /** The marker nearest the crosshair ray within {@link #MARKER_RAY}, if any. */
    public static CurrentMarker marker(Level level, Player player) {
        return CurrentPaths.of(level).nearestMarker(player.getEyePosition(),
                player.getViewVector(1F), MARKER_RAY);
    }

    /** A picked heading-handle tip: the owning marker and the tip position. */
    public record HandleHit(UUID markerId, Vec3 pos) {}

    /** The nearest heading-handle tip the crosshair rests on, if any, over every marker
     *  that has a heading. */
    public static HandleHit handle(Level level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1F);
        // A zero view vector cannot be normalized. rayDist needs a unit look so that "along" is
        // measured in blocks.
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        HandleHit best = null;
        // Only tips strictly closer than GIZMO_RAY qualify. On a tie the earlier marker is kept.
        double bestD = GIZMO_RAY;
        for (CurrentMarker m : CurrentPaths.of(level).markers()) {
            if (!m.hasHeading()) continue;
            // Either tip can be picked, and the hit records the tip's position, not which one it
            // was.
            for (Vec3 h : new Vec3[] {m.plusTip(), m.minusTip()}) {
                double dist = rayDist(eye, look, h);
                if (dist < bestD) { bestD = dist; best = new HandleHit(m.id, h); }
            }
        }
        return best;
    }

    /** A picked speed arrow. {@code mid} is the segment's curve midpoint (the arrow's tail)
     *  and {@code tan} its unit tangent there. */
    public record ArrowHit(UUID segmentId, Vec3 mid, Vec3 tan) {}

    /** The segment whose speed-arrow tip the crosshair rests on, if any. */
    public static ArrowHit arrow(Level level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1F);
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        CurrentGraph graph = CurrentPaths.of(level);
        ArrowHit best = null;
        double bestD = GIZMO_RAY;
        for (CurrentSegment s : graph.segments()) {
            // The arrow starts at the midpoint and its length scales with speed.
            Vec3 mid = midpoint(graph, s);
            Vec3 tan = graph.tangentAt(s, 0.5);
            // A degenerate tangent has no direction to draw, so that segment's arrow cannot be
            // picked.
            if (tan.lengthSqr() < 1e-12) continue;
            tan = tan.normalize();
            Vec3 tip = mid.add(tan.scale(arrowLength(s.cruiseSpeed)));
            double dist = rayDist(eye, look, tip);
            if (dist < bestD) { bestD = dist; best = new ArrowHit(s.id, mid, tan); }
        }
        return best;
    }

    /** Arrow length for a given speed, in blocks: linear from 0.5 at the minimum speed to
     *  3.1 at the maximum. */
    public static double arrowLength(double speed) {
        // Speed is mapped to 0..1 and clamped. The default speed 4.0 gives u = 3.5 / 19.5 ≈ 0.18,
        // a length of about 0.97. Speed 20 gives 3.1.
        double u = (speed - CurrentSegment.MIN_SPEED) / (CurrentSegment.MAX_SPEED - CurrentSegment.MIN_SPEED);
        u = Math.max(0, Math.min(1, u));
        return 0.5 + u * 2.6;
    }

    /** A picked width tip. {@code mid} is the segment's midpoint and {@code side} its side
     *  vector there. */
    public record WidthHit(UUID segmentId, Vec3 mid, Vec3 side) {}

    /** The width tip (either side of a segment's midpoint) the crosshair rests on, if any. */
    public static WidthHit width(Level level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1F);
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        CurrentGraph graph = CurrentPaths.of(level);
        WidthHit best = null;
        double bestD = GIZMO_RAY;
        for (CurrentSegment s : graph.segments()) {
            Vec3 mid = midpoint(graph, s);
            Vec3 side = graph.sideAt(s, 0.5);
            // The two tips sit the width away from the midpoint along the side vector, one on each
            // side.
            double w = graph.widthAt(s, 0.5);
            Vec3 left = mid.add(side.scale(w));
            Vec3 right = mid.subtract(side.scale(w));
            for (Vec3 h : new Vec3[] {left, right}) {
                double dist = rayDist(eye, look, h);
                // Both tips produce the same hit, so the result does not record which side was
                // picked.
                if (dist < bestD) { bestD = dist; best = new WidthHit(s.id, mid, side); }
            }
        }
        return best;
    }

    /** The closest path hit within {@code maxDist} of sample points along the crosshair ray
     *  (every half block out to 16 blocks), if any. */
    public static CurrentGraph.Hit segment(Level level, Player player, double maxDist) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1F);
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        CurrentGraph.Hit best = null;
        CurrentGraph graph = CurrentPaths.of(level);
        // There are 32 samples at half-block steps, from 0.5 to 16 blocks out. Starting at i=1
        // skips the eye itself.
        for (int i = 1; i <= 32; i++) {
            Vec3 p = eye.add(look.scale(i * 0.5));
            CurrentGraph.Hit hit = graph.nearestOnPath(p);
            // The strict comparison keeps the sample nearest the eye when distances tie.
            if (hit != null && hit.distance() <= maxDist && (best == null || hit.distance() < best.distance())) {
                best = hit;
            }
        }
        return best;
    }

    public static Vec3 midpoint(CurrentGraph graph, CurrentSegment s) {
        CurrentMarker a = graph.marker(s.from);
        CurrentMarker b = graph.marker(s.to);
        // When either endpoint marker is absent from the graph, the origin is returned.
        if (a == null || b == null) return Vec3.ZERO;
        // This is the cubic Bezier at t=0.5, with the chosen heading tips as its inner control
        // points.
        return CurrentGraph.bezier(a.pos, s.fromHandle(a), s.toHandle(b), b.pos, 0.5);
    }

    /** Distance from a point to a ray's forward half; +∞ behind the eye or more than 64
     *  blocks along the ray. */
    private static double rayDist(Vec3 eye, Vec3 look, Vec3 point) {
        Vec3 rel = point.subtract(eye);
        double along = rel.dot(look);
        // Example: a point 2 blocks ahead and 1 to the side has along = 2 and distance 1.
        if (along < 0 || along > 64) return Double.POSITIVE_INFINITY;
        return rel.subtract(look.scale(along)).length();
    }
}
