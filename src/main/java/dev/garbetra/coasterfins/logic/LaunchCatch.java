/*
 * Picks the engaged coaster cart on a launch path whose arc position is nearest a given arc value,
 * and pushes a linear velocity change through the physics pipeline into that cart and the bodies
 * counted as attached to it. findCatchCart snaps each cart centre to the nearest graph hit, keeps
 * it only if onThisRail accepts it, and converts the hit to a distance along the path with
 * arcOfHit. applyTrainVelocity and applyAssemblyVelocity gather bodies by comparing them with the
 * cart's world box from worldBox, or by centre distance and velocity when a box is missing. They
 * then wake each gathered body and add the same delta with a zero angular part.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Catching and train velocity helpers for launches. "This rail" is measured laterally against the
 * graph-guided track frame at the nearest graph hit. Arc is walked along the selected path.
 */
public final class LaunchCatch {
    /**
     * Squared search limit given to nearestGraphHit; 2.25 is 1.5 squared.
     */
    private static final double MAX_SNAP_DIST_SQ = 2.25;
    /**
     * Starting best distance for findCatchCart; because the comparison is strict, a cart whose arc
     * differs from plateArc by 1.45 or more is never returned.
     */
    private static final double CATCH_ARC = 1.45;
    /**
     * Largest absolute offset along the track's right vector that onThisRail accepts.
     */
    private static final double MAX_LATERAL = 0.9;
    /**
     * Fallback proximity for sub-levels without a usable world box: 64 is an 8-block radius
     * squared around the cart centre.
     */
    private static final double COUPLE_RADIUS_SQ = 64.0;
    /**
     * Fallback coupling also needs the two linear velocity vectors to differ by at most this
     * length.
     */
    private static final double COUPLE_VEL_SIMILAR = 8.0;
    /**
     * Margin added on every side of the cart box in boxesTouch.
     */
    private static final double COUPLE_GAP = 1.5;
    /**
     * Shared zero angular delta passed to every velocity add, so each push is purely linear.
     */
    private static final Vector3d ZERO_ANGULAR = new Vector3d();

    private LaunchCatch() {
    }

    /** Cart centre sitting on the hit rail (lateral to the graph frame); falls back to a 1-block radius without a frame. */
    public static boolean onThisRail(final ServerLevel level, final CoasterPathTrackFrame.GraphHit hit, final Vector3d center) {
        if (hit == null || center == null || !center.isFinite()) {
            return false;
        }
        final Vec3 point = hit.point();
        if (point == null) {
            return false;
        }
        // A null basis sends the check to the spherical fallback below.
        final CoasterPathTrackFrame.TrackBasis basis = CoasterPathTrackFrame.trackBasisAtHit(level, hit, 0.0f);
        if (basis == null) {
            final double dx = center.x - point.x;
            final double dy = center.y - point.y;
            final double dz = center.z - point.z;
            // Without a frame the test is squared distance to the hit point against 1.0, so the
            // centre must lie within one block of it.
            return dx * dx + dy * dy + dz * dz <= 1.0;
        }
        final Vec3 right = basis.right();
        // Only the sideways component counts, so height above the rail or offset along it is
        // ignored; an offset of (0.5, 0.8, 0) with right (1, 0, 0) gives lat 0.5 and passes.
        final double lat = Math.abs((center.x - point.x) * right.x + (center.y - point.y) * right.y + (center.z - point.z) * right.z);
        return lat <= MAX_LATERAL;
    }

    /**
     * Returns null when the level has no graph or no cart qualifies; otherwise returns the cart
     * with the smallest arc distance to plateArc.
     */
    public static ServerSubLevel findCatchCart(
            final CoasterPathGraphSpans.SpanPath path,
            final ServerSubLevelContainer container,
            final ServerLevel level,
            final double plateArc
    ) {
        ServerSubLevel best = null;
        double bestDist = CATCH_ARC;
        final CoasterPathGraph graph = CoasterPathGraphManager.get(level);
        if (graph == null) {
            return null;
        }
        for (final ServerSubLevel sub : container.getAllSubLevels()) {
            // Removed sub-levels, non-carts and carts that are not engaged are never candidates.
            if (sub.isRemoved() || !CoasterCartResolve.isCartSubLevel(sub) || !CartEngagement.isEngaged(sub)) {
                continue;
            }
            final Vector3d center = CoasterCartResolve.cartCenterWorld(sub);
            if (center == null || !center.isFinite()) {
                continue;
            }
            final CoasterPathTrackFrame.GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(
                    level,
                    graph,
                    new Vec3(center.x, center.y, center.z),
                    MAX_SNAP_DIST_SQ
            );
            if (hit == null || !onThisRail(level, hit, center)) {
                continue;
            }
            // A negative arc means the hit's edge is not part of this path.
            final double arc = arcOfHit(level, path, hit);
            if (arc < 0.0D) {
                continue;
            }
            final double dist = Math.abs(arc - plateArc);
            // Strict less-than keeps the first cart found when two are equally close.
            if (dist < bestDist) {
                bestDist = dist;
                best = sub;
            }
        }
        return best;
    }

    /**
     * Walks the path's segments in order, summing their arc lengths until it finds the segment on
     * the hit's edge, then adds the covered fraction of that segment; returns -1 for null input or
     * when no segment matches.
     */
    public static double arcOfHit(final ServerLevel level, final CoasterPathGraphSpans.SpanPath path, final CoasterPathTrackFrame.GraphHit hit) {
        if (path == null || hit == null || hit.edge() == null) {
            return -1.0D;
        }
        double acc = 0.0;
        for (final CoasterPathGraphSpans.PathSegment seg : path.segments()) {
            // An edge matches in either direction, so a path that runs an edge backwards still
            // finds the hit.
            final boolean same = (seg.edge().from().equals(hit.edge().from()) && seg.edge().to().equals(hit.edge().to()))
                    || (seg.edge().from().equals(hit.edge().to()) && seg.edge().to().equals(hit.edge().from()));
            if (same) {
                final double t0 = seg.tStart();
                final double t1 = seg.tEnd();
                double liveT = hit.t();
                // For a reversed edge the hit parameter is flipped so it is measured in the
                // segment's own direction.
                if (seg.edge().from().equals(hit.edge().to()) && seg.edge().to().equals(hit.edge().from())) {
                    liveT = 1.0 - liveT;
                }
                final double spanT = t1 - t0;
                // Maps the hit onto the segment's part of the edge: tStart 0.2, tEnd 0.8 and hit t
                // 0.5 give frac 0.5, so a 4-block segment adds 2.0; a near-zero span gives frac 0.
                double frac = Math.abs(spanT) < 1.0e-6 ? 0.0 : (liveT - t0) / spanT;
                // Clamping snaps a hit outside the segment's range to its nearer end.
                frac = Math.max(0.0, Math.min(1.0, frac));
                final double segLen = CoasterPathGraphSpans.arcLengthBetween(level, seg.edge(), t0, t1, 0.0);
                return acc + frac * segLen;
            }
            // Segments before the match contribute their full length.
            acc += CoasterPathGraphSpans.arcLengthBetween(level, seg.edge(), seg.tStart(), seg.tEnd(), 0.0);
        }
        return -1.0D;
    }

    /**
     * Collects the cart, its chained partners, and any non-engaged body touching the cart, then
     * adds linDelta to each body exactly once.
     */
    public static void applyTrainVelocity(
            final SubLevelPhysicsSystem physics,
            final ServerSubLevelContainer container,
            final ServerLevel level,
            final ServerSubLevel cart,
            final Vector3d cartCenter,
            final Vector3d cartVel,
            final Vector3d linDelta
    ) {
        final PhysicsPipeline pipe = physics.getPipeline();
        final List<ServerSubLevel> train = new ArrayList<>();
        train.add(cart);
        // Chain length stays 32 if reading the config throws.
        int maxChain = 32;
        try {
            maxChain = CoasterFinsConfig.INSTANCE.maxChainLength.get();
        } catch (Exception ignored) {
            // keep the default chain length
        }
        // Partner lookups that fail, repeat, or point at removed sub-levels are skipped so that no
        // body gets the delta twice.
        for (final UUID id : TrainAlignment.collectTrain(level, cart, maxChain)) {
            final ServerSubLevel partner = CoasterCartResolve.findCartById(level, id);
            if (partner != null && partner != cart && !partner.isRemoved() && !train.contains(partner)) {
                train.add(partner);
            }
        }
        final AABB cartBox = worldBox(cart);
        for (final ServerSubLevel other : container.getAllSubLevels()) {
            if (other == cart || other.isRemoved() || train.contains(other)) {
                continue;
            }
            if (CoasterCartResolve.isCartSubLevel(other) && CartEngagement.isEngaged(other)) {
                // Engaged carts not already in the train are never added through contact.
                continue;
            }
            final boolean coupled;
            final AABB otherBox = worldBox(other);
            if (cartBox != null && otherBox != null) {
                // Only the lead cart's box is compared, so a body touching just a partner cart is
                // not collected.
                coupled = boxesTouch(cartBox, otherBox, COUPLE_GAP);
            } else {
                final Vector3d oc = subLevelCenter(other);
                // Fallback coupling needs the centre within 8 blocks of cartCenter and a velocity
                // within 8 of cartVel.
                if (oc == null || !oc.isFinite() || oc.distanceSquared(cartCenter) > COUPLE_RADIUS_SQ) {
                    continue;
                }
                final Vector3d ov = pipe.getLinearVelocity(other, new Vector3d());
                coupled = ov.isFinite() && ov.distance(cartVel) <= COUPLE_VEL_SIMILAR;
            }
            if (coupled) {
                train.add(other);
            }
        }
        for (final ServerSubLevel sub : train) {
            try {
                // A failed wake-up is ignored and the velocity is still added.
                pipe.wakeUp(sub);
            } catch (Exception ignored) {
            }
            pipe.addLinearAndAngularVelocity(sub, linDelta, ZERO_ANGULAR);
        }
    }

    /**
     * Pushes the cart first in every case; coupled bodies are only gathered when cartCenter is
     * finite, and chained partner carts are not collected.
     */
    public static void applyAssemblyVelocity(
            final SubLevelPhysicsSystem physics,
            final ServerSubLevelContainer container,
            final ServerSubLevel cart,
            final Vector3d cartCenter,
            final Vector3d cartVel,
            final Vector3d linDelta
    ) {
        final PhysicsPipeline pipe = physics.getPipeline();
        try {
            pipe.wakeUp(cart);
        } catch (Exception ignored) {
        }
        pipe.addLinearAndAngularVelocity(cart, linDelta, ZERO_ANGULAR);
        // An invalid centre stops coupling even when box tests would have worked.
        if (cartCenter == null || !cartCenter.isFinite()) {
            return;
        }
        final AABB cartBox = worldBox(cart);
        for (final ServerSubLevel other : container.getAllSubLevels()) {
            if (other == cart || other.isRemoved() || (CoasterCartResolve.isCartSubLevel(other) && CartEngagement.isEngaged(other))) {
                continue;
            }
            final boolean coupled;
            final AABB otherBox = worldBox(other);
            if (cartBox != null && otherBox != null) {
                coupled = boxesTouch(cartBox, otherBox, COUPLE_GAP);
            } else {
                final Vector3d oc = subLevelCenter(other);
                if (oc == null || !oc.isFinite() || oc.distanceSquared(cartCenter) > COUPLE_RADIUS_SQ) {
                    continue;
                }
                final Vector3d ov = pipe.getLinearVelocity(other, new Vector3d());
                coupled = ov.isFinite() && ov.distance(cartVel) <= COUPLE_VEL_SIMILAR;
            }
            if (!coupled) {
                continue;
            }
            // Each coupled body is woken and pushed inside the loop, so bodies are handled in
            // container order.
            try {
                pipe.wakeUp(other);
            } catch (Exception ignored) {
            }
            pipe.addLinearAndAngularVelocity(other, linDelta, ZERO_ANGULAR);
        }
    }

    private static boolean boxesTouch(final AABB a, final AABB b, final double gap) {
        // Inclusive overlap after widening a by gap: a.maxX 10, b.minX 11.2, gap 1.5 gives 11.5 ≥
        // 11.2, so the boxes touch.
        return a.minX - gap <= b.maxX && a.maxX + gap >= b.minX
                && a.minY - gap <= b.maxY && a.maxY + gap >= b.minY
                && a.minZ - gap <= b.maxZ && a.maxZ + gap >= b.minZ;
    }

    /** World-space AABB of a plot sub-level (from its eight transformed plot bounding-box corners). */
    private static AABB worldBox(final SubLevel sub) {
        try {
            final BoundingBox3ic bb = sub.getPlot().getBoundingBox();
            final double x0 = bb.minX();
            final double y0 = bb.minY();
            final double z0 = bb.minZ();
            // Plot bounds are block coordinates, so adding 1 reaches the far face of the last
            // block.
            final double x1 = bb.maxX() + 1.0;
            final double y1 = bb.maxY() + 1.0;
            final double z1 = bb.maxZ() + 1.0;
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;
            final Vector3d tmp = new Vector3d();
            // Transforming all eight corners and taking the min and max gives an axis-aligned box
            // that encloses a rotated plot.
            for (final double x : new double[] {x0, x1}) {
                for (final double y : new double[] {y0, y1}) {
                    for (final double z : new double[] {z0, z1}) {
                        final Vector3d w = sub.logicalPose().transformPosition(tmp.set(x, y, z), new Vector3d());
                        if (!w.isFinite()) {
                            // Any non-finite corner returns null, which sends callers to the
                            // centre-and-velocity fallback.
                            return null;
                        }
                        minX = Math.min(minX, w.x);
                        maxX = Math.max(maxX, w.x);
                        minY = Math.min(minY, w.y);
                        maxY = Math.max(maxY, w.y);
                        minZ = Math.min(minZ, w.z);
                        maxZ = Math.max(maxZ, w.z);
                    }
                }
            }
            if (minX > maxX) {
                return null;
            }
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        } catch (final Exception ignored) {
            return null;
        }
    }

    /**
     * World position of the middle of the plot's centre block, or null if reading the plot or pose
     * throws.
     */
    private static Vector3d subLevelCenter(final ServerSubLevel sub) {
        try {
            final BlockPos c = sub.getPlot().getCenterBlock();
            final Vector3d local = new Vector3d(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);
            return sub.logicalPose().transformPosition(local, new Vector3d());
        } catch (final Exception ignored) {
            return null;
        }
    }
}
