package dev.garbetra.coasterfins.event;

import com.mojang.logging.LogUtils;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;
import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.CoasterSeatRegistry;
import dev.garbetra.coasterfins.logic.CoasterSensorRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * Drives coaster sensor BEs.
 *
 * <p>Each server level tick this handler decides whether an engaged cart occupies
 * each sensor's track location and reports it to the sensor.
 *
 * <ul>
 *   <li><b>Span sensors</b>: a cart is present when its center lies within
 *       {@link #TRIGGER_DIST} of the polyline sampled along the span.</li>
 *   <li><b>Point sensors</b>: a cart is present when its center lies within the
 *       trigger radius of the sensor's trigger point on the path edge, or of the
 *       sensor block itself when no trigger point is set.</li>
 * </ul>
 *
 * <p>Only carts the player has put on the track ({@link CartEngagement#isEngaged})
 * can trigger a sensor.
 *
 * <p>In weight mode the sensor additionally receives a 1-15 signal derived from
 * the seat occupancy of the coupled assembly the detected cart belongs to.
 */
public final class CoasterSensorHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Squared trigger radius for point detection. */
    private static final double  TRIGGER_DIST_SQ   = 3.0;
    /**
     * Point and span detection share one radius: sqrt(3) is about 1.73 blocks.
     */
    private static final double  TRIGGER_DIST      = Math.sqrt(TRIGGER_DIST_SQ);

    /** Sub-level boxes within this gap of each other count as coupled. */
    private static final double  COUPLE_GAP        = 1.5;
    /** Coupled sub-levels move together; a larger per-tick velocity difference means they are separate. */
    private static final double  COUPLE_VEL_SIMILAR = 0.15;

    /**
     * Previous-tick world position of each sub-level, held weakly so removed
     * objects don't pin the map. Used to derive a per-object velocity.
     */
    private static final Map<SubLevel, Vec3> LAST_POS = Collections.synchronizedMap(new WeakHashMap<>());

    /** An engaged cart sub-level and its world-space center. */
    private record CartInfo(ServerSubLevel sub, Vec3 center) {}

    /** Points sampled along a custom span, in span order. */
    private record Polyline(Vec3[] pts) {}

    /** Sub-levels checked each tick: world AABB + per-tick velocity (for the coupler flood-fill). */
    private record SubInfo(SubLevel sub, AABB box, Vec3 vel) {}

    private CoasterSensorHandler() {}

    /**
     * Any exception is logged and dropped, so one failing tick does not stop later ticks from
     * running.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        try {
            apply(event.getLevel());
        } catch (Exception e) {
            LOGGER.error("[coastersensor] tick failed", e);
        }
    }

    private static void apply(Level rawLevel) {
        // Only server levels are processed, because sensor state and cart engagement are evaluated
        // on the server.
        if (rawLevel.isClientSide() || !(rawLevel instanceof ServerLevel level)) return;

        List<CoasterSensorBlockEntity> sensors = CoasterSensorRegistry.snapshot(level);
        if (sensors.isEmpty()) return;

        // ── Frame snapshot ────────────────────────────────────────────────────
        // Collect the sub-levels (world AABB + per-tick velocity) and the engaged
        // carts ONCE for the whole level tick, not every sensor, so per-sensor
        // work stays cheap.
        List<CartInfo> carts = new ArrayList<>();
        List<SubInfo> subs = new ArrayList<>();
        if (SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container) {
            for (ServerSubLevel sub : container.getAllSubLevels()) {
                if (sub.isRemoved()) {
                    // Dropping the entry means a sub-level that comes back later starts again with
                    // zero velocity.
                    LAST_POS.remove(sub);
                    continue;
                }
                AABB box = worldBox(sub);
                // A sub-level whose world box cannot be computed is left out of the coupling
                // snapshot, but it can still count as a cart below.
                if (box != null) {
                    Vec3 center = box.getCenter();
                    // On first sight there is no previous center, so velocity is zero. Otherwise
                    // it is the displacement since the last tick, e.g. (0,64,0) to (0.3,64,0)
                    // gives (0.3,0,0).
                    Vec3 prev = LAST_POS.put(sub, center);
                    Vec3 vel = prev == null ? Vec3.ZERO : center.subtract(prev);
                    subs.add(new SubInfo(sub, box, vel));
                }
                // "On the track" = engaged (the player put this cart on).
                if (CoasterCartResolve.isCartSubLevel(sub) && CartEngagement.isEngaged(sub)) {
                    Vector3d c = CoasterCartResolve.cartCenterWorld(sub);
                    if (c != null && c.isFinite()) {
                        carts.add(new CartInfo(sub, new Vec3(c.x, c.y, c.z)));
                    }
                }
            }
        }

        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);

        for (CoasterSensorBlockEntity sensor : sensors) {
            if (sensor.isRemoved()) continue;
            CartInfo present;
            if (sensor.hasSpan()) present = cartOnSpan(level, graph, sensor, carts);
            else present = cartAtPoint(level, graph, sensor, carts);
            // Plain mode reports only presence. Weight mode also sends a strength, which is 0 when
            // no cart is present.
            if (!sensor.isWeightMode()) {
                sensor.onDetection(present != null);
            } else if (present == null) {
                sensor.onDetection(false, 0);
            } else {
                sensor.onDetection(true, weightSignal(level, present.sub(), subs));
            }
        }
    }

    /** Nearest engaged cart within {@link #TRIGGER_DIST} of the custom span. */
    private static CartInfo cartOnSpan(ServerLevel level, CoasterPathGraph graph,
                                        CoasterSensorBlockEntity sensor, List<CartInfo> carts) {
        Polyline poly = buildPolyline(level, graph, sensor.getSpan());
        if (poly == null) return null;
        CartInfo best = null;
        // Starting at the radius and using <= means a cart exactly at the radius counts. The
        // nearest cart wins, so the weight signal uses the closest assembly.
        double bestD = TRIGGER_DIST;
        for (CartInfo cart : carts) {
            double d = distToPolyline(poly, cart.center());
            if (d <= bestD) {
                bestD = d;
                best  = cart;
            }
        }
        return best;
    }

    private static CartInfo cartAtPoint(ServerLevel level, CoasterPathGraph graph,
                                         CoasterSensorBlockEntity sensor, List<CartInfo> carts) {
        Vec3 sensorWorld = sensorWorld(level, graph, sensor);
        // Any engaged cart within the fixed trigger radius.
        for (CartInfo cart : carts) {
            // Returns the first qualifying cart in snapshot order, not the nearest.
            if (cart.center().distanceToSqr(sensorWorld) <= TRIGGER_DIST_SQ) return cart;
        }
        return null;
    }

    /**
     * Seat occupancy of the coupled assembly containing {@code seed}, as a 1-15
     * signal. Seats count when the sub-level containing them is part of the
     * assembly. With no seats at all the signal is 1.
     */
    private static int weightSignal(ServerLevel level, SubLevel seed, List<SubInfo> subs) {
        Set<SubLevel> assembly = assembly(seed, subs);
        int totalSeats = 0;
        int occupiedSeats = 0;
        for (CoasterSeatBlockEntity seat : CoasterSeatRegistry.snapshot(level)) {
            if (seat.isRemoved()) continue;
            SubLevel owner;
            // A lookup failure is treated like an unowned seat, so the seat is not counted.
            try { owner = Sable.HELPER.getContaining(level, seat.getBlockPos()); }
            catch (Exception ignored) { owner = null; }
            if (owner == null || !assembly.contains(owner)) continue;
            totalSeats += seat.seatCount();
            occupiedSeats += seat.occupiedCount();
        }
        if (totalSeats <= 0) return 1;
        // Occupancy is scaled onto 1-15. For example, 3 of 8 occupied gives 3/8*14 = 5.25, which
        // rounds to 5, so the signal is 6. All occupied gives 15 and none gives 1.
        int signal = 1 + Math.round((float) occupiedSeats / totalSeats * 14.0F);
        return Math.max(1, Math.min(15, signal));
    }

    /**
     * The coupled cluster containing {@code seed}: every sub-level transitively
     * linked to the seed by box proximity ({@link #COUPLE_GAP}) and near-identical
     * per-tick velocity ({@link #COUPLE_VEL_SIMILAR}), found by BFS.
     */
    private static Set<SubLevel> assembly(SubLevel seed, List<SubInfo> subs) {
        Set<SubLevel> cluster = new HashSet<>();
        Deque<SubInfo> queue = new ArrayDeque<>();
        for (SubInfo s : subs) if (s.sub() == seed) { cluster.add(seed); queue.add(s); break; }
        // If the seed has no box this tick, it cannot be compared with anything, so the assembly
        // is just the seed.
        if (cluster.isEmpty()) { cluster.add(seed); return cluster; }   // seed not in this tick's snapshot - alone
        while (!queue.isEmpty()) {
            SubInfo a = queue.poll();
            for (SubInfo b : subs) {
                // Each sub-level enters the cluster and the queue at most once, so the search ends
                // after at most n dequeues.
                if (cluster.contains(b.sub())) continue;
                if (boxesTouch(a.box(), b.box(), COUPLE_GAP)
                        && a.vel().distanceTo(b.vel()) <= COUPLE_VEL_SIMILAR) {
                    cluster.add(b.sub());
                    queue.add(b);
                }
            }
        }
        return cluster;
    }

    /** Whether two AABBs overlap when expanded by {@code gap}. */
    private static boolean boxesTouch(AABB a, AABB b, double gap) {
        // Growing only a by the gap is enough: on every axis, the boxes must be no more than gap
        // apart.
        return a.minX - gap <= b.maxX && a.maxX + gap >= b.minX
                && a.minY - gap <= b.maxY && a.maxY + gap >= b.minY
                && a.minZ - gap <= b.maxZ && a.maxZ + gap >= b.minZ;
    }

    /** World-space AABB of {@code sub}'s plot-space bounds through the logical pose. */
    private static AABB worldBox(SubLevel sub) {
        try {
            BoundingBox3ic bb = sub.getPlot().getBoundingBox();
            double x0 = bb.minX(), y0 = bb.minY(), z0 = bb.minZ();
            // Plot bounds are inclusive block coordinates, so the far face of the last block lies
            // at max + 1.
            double x1 = bb.maxX() + 1.0, y1 = bb.maxY() + 1.0, z1 = bb.maxZ() + 1.0;
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            double[] xs = {x0, x1}, ys = {y0, y1}, zs = {z0, z1};
            Vector3d tmp = new Vector3d();
            // All 8 corners are transformed so the world AABB still encloses the plot when the
            // pose is rotated.
            for (double x : xs) for (double y : ys) for (double z : zs) {
                Vector3d w = sub.logicalPose().transformPosition(tmp.set(x, y, z), new Vector3d());
                // A non-finite pose yields no box instead of an AABB with NaN or infinite values.
                if (!w.isFinite()) return null;
                minX = Math.min(minX, w.x); maxX = Math.max(maxX, w.x);
                minY = Math.min(minY, w.y); maxY = Math.max(maxY, w.y);
                minZ = Math.min(minZ, w.z); maxZ = Math.max(maxZ, w.z);
            }
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Vec3 sensorWorld(ServerLevel level, CoasterPathGraph graph, CoasterSensorBlockEntity sensor) {
        // A trigger point is stored as from/to/t. On an edge stored the other way round, the same
        // spot is at 1 - t. The first matching edge is used.
        if (graph != null && sensor.hasPoint()) {
            BlockPos from = sensor.triggerFrom();
            BlockPos to = sensor.triggerTo();
            for (CoasterPathEdge e : graph.edges()) {
                boolean forward = e.from().equals(from) && e.to().equals(to);
                boolean reversed = e.from().equals(to) && e.to().equals(from);
                if (!forward && !reversed) continue;
                double t = forward ? sensor.triggerT() : 1.0 - sensor.triggerT();
                return CoasterPathGraphManager.sampleEdgePosition(level, e, t);
            }
        }
        BlockPos pos = sensor.getBlockPos();
        // With no trigger point, the block center is mapped through any sub-level containing the
        // sensor.
        return CoasterPathGraphManager.sublevelWorldPosition(level, pos, Vec3.atCenterOf(pos));
    }

    /**
     * Build a polyline along the custom span: each segment is resolved to the
     * path edge it lies on (matched by endpoints, in either direction) and
     * sub-sampled so the polyline follows curves within a segment. Points are kept
     * in span order. {@code null} when unset, an edge isn't found, or too few
     * points result.
     */
    private static Polyline buildPolyline(ServerLevel level, CoasterPathGraph graph,
                                              List<FinSpanSegment> span) {
        if (graph == null || span == null || span.isEmpty()) return null;
        List<Vec3> pts = new ArrayList<>();
        for (FinSpanSegment seg : span) {
            CoasterPathEdge edge = findEdge(graph, seg.from(), seg.to());
            if (edge == null) return null;
            // findEdge matches either direction, so check whether the edge runs opposite to the
            // segment and flip t.
            boolean reverse = edge.from().equals(seg.to()) && edge.to().equals(seg.from());
            // Runs from 0 to SAMPLES_PER_SEGMENT inclusive: 13 points per segment. Neighbouring
            // segments can repeat their shared joint, which gives zero-length pieces.
            for (int i = 0; i <= SAMPLES_PER_SEGMENT; i++) {
                double u = i / (double) SAMPLES_PER_SEGMENT;
                double tLocal = seg.tLo() + (seg.tHi() - seg.tLo()) * u;
                double t = reverse ? 1.0 - tLocal : tLocal;
                pts.add(CoasterPathGraphManager.sampleEdgePosition(level, edge, t));
            }
        }
        if (pts.size() < 2) return null;
        return new Polyline(pts.toArray(Vec3[]::new));
    }

    /** Sub-segments per span segment - enough to bend inside one block. */
    private static final int SAMPLES_PER_SEGMENT = 12;

    /** Shortest distance from {@code p} to the polyline {@code poly}. */
    private static double distToPolyline(Polyline poly, Vec3 p) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < poly.pts().length - 1; i++) {
            Vec3 a = poly.pts()[i];
            Vec3 b = poly.pts()[i + 1];
            Vec3 ab = b.subtract(a);
            double lenSq = ab.lengthSqr();
            // Zero-length pieces, such as repeated joints, use point a instead of dividing by
            // zero. Otherwise the projection is clamped to the piece.
            double t = lenSq < 1.0e-12 ? 0.0 : clamp01(p.subtract(a).dot(ab) / lenSq);
            double d = p.distanceTo(a.add(ab.scale(t)));
            if (d < best) best = d;
        }
        return best;
    }

    private static double clamp01(double t) { return t < 0 ? 0 : (t > 1 ? 1 : t); }

    private static CoasterPathEdge findEdge(CoasterPathGraph graph, BlockPos from, BlockPos to) {
        for (CoasterPathEdge e : graph.edges()) {
            if ((e.from().equals(from) && e.to().equals(to)) || (e.from().equals(to) && e.to().equals(from))) {
                return e;
            }
        }
        return null;
    }
}
