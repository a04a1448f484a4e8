package dev.garbetra.coasterfins.event;

import com.mojang.logging.LogUtils;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.CoasterSeatRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.StationRegistry;
import dev.garbetra.coasterfins.logic.TrainAlignment;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * Station occupancy from cart presence on the station's own span.
 *
 * <p>A registered {@link StationBlockEntity} is <b>occupied</b> while at least
 * one complete train of engaged coaster carts is <b>fully inside</b> its
 * configured {@link StationBlockEntity#getSpan() track-path span}: each cart is
 * within {@code keepEngagedRadius} of the track and its footprint lies within
 * the span's along-track range (plus a small margin). Otherwise the station is
 * free.</p>
 *
 * <p>The signal strength reflects the seat fill of the trains in the station,
 * and a second flag reports whether another complete train is waiting on the
 * station's pre-span.</p>
 */
public final class StationHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Fallback for {@link #onPathDist()} if config isn't up yet. */
    private static final double ON_PATH_DIST_FALLBACK = 6.0;

    /** Upper cap on the along-track half-footprint of a cart. */
    private static final double ALONG_TRACK_HALF_CAP = 4.0;

    /** Fallback chain-coupling radius (resolved live from config, floored). */
    private static final double COUPLE_GAP_FALLBACK = 6.0;
    /**
     * Largest per-tick velocity difference, in blocks per tick, for two sub-levels to count as
     * moving together.
     */
    private static final double COUPLE_VEL_SIMILAR = 0.15;

    /** Polyline samples per edge, for the distance/along-track queries. */
    private static final int SAMPLES_PER_SEGMENT = 12;

    /** Previous-tick centre per sub-level → per-tick velocity. */
    private static final Map<SubLevel, Vec3> LAST_POS =
        Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * center comes from CoasterCartResolve; box is the world AABB of the cart's plot and bounds
     * its footprint.
     */
    private record CartInfo(ServerSubLevel sub, Vec3 center, AABB box) {}

    private StationHandler() {}

    /**
     * Any exception is logged and swallowed so the level tick carries on; stations not yet reached
     * keep last tick's state.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        try {
            apply(event.getLevel());
        } catch (Exception e) {
            LOGGER.error("[coasterstation] tick failed", e);
        }
    }

    /**
     * Only server levels are processed; the client copy of a level never changes station state.
     */
    private static void apply(Level raw) {
        if (raw.isClientSide() || !(raw instanceof ServerLevel level)) return;
        List<StationBlockEntity> stations = StationRegistry.snapshot(level);
        if (stations.isEmpty()) return;

        // ---- Snapshot live sub-levels + engaged cart centres + world boxes ----
        List<CartInfo> carts = new ArrayList<>();
        final List<SubInfo> subs = new ArrayList<>(); // for chain expansion
        if (SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container) {
            for (ServerSubLevel sub : container.getAllSubLevels()) {
                // Dropping removed sub-levels keeps a stale centre from feeding a later velocity.
                if (sub.isRemoved()) { LAST_POS.remove(sub); continue; }
                AABB box = worldBox(sub);
                Vec3 vel = Vec3.ZERO;
                if (box != null) {
                    Vec3 c = box.getCenter();
                    // Velocity is the centre delta since this handler last saw the sub-level; on
                    // first sight it is zero.
                    Vec3 prev = LAST_POS.put(sub, c);
                    vel = prev == null ? Vec3.ZERO : c.subtract(prev);
                    // Only sub-levels with a finite world box can join chain expansion; carts
                    // without one are skipped below too.
                    subs.add(new SubInfo(sub, box, vel));
                }
                // Every sub-level with a box goes into subs, but only engaged carts become
                // CartInfo.
                if (CoasterCartResolve.isCartSubLevel(sub) && CartEngagement.isEngaged(sub)) {
                    Vector3d cv = CoasterCartResolve.cartCenterWorld(sub);
                    if (cv == null || !cv.isFinite() || box == null) continue;
                    carts.add(new CartInfo(sub, new Vec3(cv.x, cv.y, cv.z), box));
                }
            }
        }

        // A null graph makes buildPolyline return null, so every spanned station reads free.
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        for (StationBlockEntity s : stations) {

            if (s.isRemoved() || !s.hasSpan()) {
                s.setOccupied(false, 0, false);
                continue;
            }
            Polyline line = buildPolyline(level, graph, s.getSpan());
            // A span under 0.5 blocks of track is treated as having no usable path.
            if (line == null || line.length() < 0.5) {
                s.setOccupied(false, 0, false);
                continue;
            }

            // A cart is "fully in" when it is inside this span now.
            Set<SubLevel> coveredCart = new HashSet<>();
            for (CartInfo ci : carts) {
                if (cartFullyIn(ci, line)) coveredCart.add(ci.sub());
            }

            // ---- Occupied: a FULL train (every cart in) is in the span ----
            // Each covered cart's assembly is checked once; a train with any cart
            // still off the span does not count. Seat counts of counted trains
            // are summed for the fill signal.
            boolean occupied = false;
            // Doubles as a visited set: carts of an already counted train are not seeded again.
            Set<SubLevel> inStationAssemblies = new HashSet<>();
            int totalSeats = 0, occSeats = 0;
            for (CartInfo ci : carts) {
                if (!coveredCart.contains(ci.sub()) || inStationAssemblies.contains(ci.sub())) continue;
                Set<SubLevel> cluster = assembly(level, ci.sub(), subs);
                boolean allCovered = true;
                for (SubLevel m : cluster) {
                    // Only cart members must be on the span; non-cart sub-levels riding with the
                    // train may hang outside it.
                    if (CoasterCartResolve.isCartSubLevel(m) && !coveredCart.contains(m)) {
                        allCovered = false;
                        break;
                    }
                }
                if (allCovered) {
                    occupied = true;
                    inStationAssemblies.addAll(cluster);
                    // Seats are counted over the whole cluster, including non-cart members.
                    int[] c = countSeats(level, cluster);
                    totalSeats += c[0];
                    occSeats += c[1];
                }
            }
            // Fill → signal strength (1..15), from this tick's seat counts.
            int strength = 0;
            if (occupied) {
                // Example: 3 of 8 seats taken gives 1 + round(5.25) = 6; empty gives 1, full gives
                // 15. An occupied station never emits 0.
                strength = totalSeats <= 0
                    ? 1
                    : Math.max(1, Math.min(15, 1 + Math.round((occSeats / (float) totalSeats) * 14f)));
            }

            // ---- preCrested: another FULL train is on the PRE-span ----
            // Same complete-train test as `occupied`, over the pre-span, ignoring
            // the trains already counted in the station. Only checked while the
            // station is occupied and has a pre-span.
            boolean preCrested = false;
            // preCrested stays false while the station is free, even with a train waiting.
            if (occupied && s.hasPreSpan()) {
                Polyline prePath = buildPolyline(level, graph, s.getPreSpan());
                if (prePath != null && prePath.length() >= 0.5) {
                    Set<SubLevel> preCovered = new HashSet<>();
                    for (CartInfo ci : carts) {
                        if (cartFullyIn(ci, prePath)) preCovered.add(ci.sub());
                    }
                    // Excluding in-station trains keeps a train covered by both spans from
                    // counting as waiting.
                    preCrested = completeTrainIn(level, carts, subs, preCovered, inStationAssemblies);
                }
            }

            s.setOccupied(occupied, strength, preCrested);
        }
    }

    /**
     * True iff any complete cart train is fully in {@code fullyIn} and not in
     * {@code exclude}. A cluster counts only if every cart in its
     * {@link #assembly} is in {@code fullyIn}.
     */
    private static boolean completeTrainIn(ServerLevel level, List<CartInfo> carts,
                                           List<SubInfo> subs, Set<SubLevel> fullyIn,
                                           Set<SubLevel> exclude) {
        // Members of a rejected cluster are skipped so it is not walked again.
        Set<SubLevel> seen = new HashSet<>();
        for (CartInfo ci : carts) {
            if (!fullyIn.contains(ci.sub()) || seen.contains(ci.sub())
                    || exclude.contains(ci.sub())) continue;
            Set<SubLevel> cluster = assembly(level, ci.sub(), subs);
            boolean allCovered = true;
            for (SubLevel m : cluster) {
                if (CoasterCartResolve.isCartSubLevel(m) && !fullyIn.contains(m)) {
                    allCovered = false;
                    break;
                }
            }
            if (allCovered) return true; // a full train sits in the span
            seen.addAll(cluster);
        }
        return false;
    }

    /** Resolved live every call from config. */
    private static double onPathDist() {
        try {
            // Read on every call; if the config is not loaded the fallback of 6.0 applies.
            return CoasterFinsConfig.INSTANCE.keepEngagedRadius.get();
        } catch (Exception e) {
            return ON_PATH_DIST_FALLBACK;
        }
    }

    /**
     * Fully-inside test: the cart's footprint lies within the span. Two gates —
     * <ol>
     *   <li>perpendicular: nearest track-point distance ≤
     *       {@code keepEngagedRadius};</li>
     *   <li>along-track: the footprint (centre ± half length) is contained
     *       within [0, L] with a small tolerance at each end.</li>
     * </ol>
     */
    private static boolean cartFullyIn(CartInfo cart, Polyline poly) {
        Nearest n = nearest(poly, cart.center());
        if (n.dist() > onPathDist()) return false;
        // 0.45 of the larger horizontal extent, as the track direction within the box is not
        // known. Example: a 3×5 box gives 2.25.
        double halfProj = Math.max(cart.box().getXsize(), cart.box().getZsize()) * 0.45;
        // Margin is clamped to [0.75, 4.0]; boxes wider than about 8.9 blocks all use 4.0.
        double margin = Math.min(ALONG_TRACK_HALF_CAP, Math.max(0.75, halfProj));
        // Because the margin is at least 0.75, a cart whose foot clamps to a span end always
        // fails. A span shorter than 2·margin − 0.7 can hold no cart.
        return n.s() - margin >= -0.35
            && n.s() + margin <= poly.length() + 0.35;
    }

    // ==================== Track polyline ====================

    /** Concatenated track samples with cumulative arc length. */
    private record Polyline(Vec3[] pts, double[] cum, double length) {}

    /**
     * Null when the graph is null, any segment's edge is missing, or fewer than two points result;
     * an empty span gives null.
     */
    private static Polyline buildPolyline(ServerLevel level, CoasterPathGraph graph,
                                          List<FinSpanSegment> span) {
        if (graph == null) return null;
        List<Vec3> pts = new ArrayList<>();
        for (FinSpanSegment seg : span) {
            CoasterPathEdge edge = findEdge(graph, seg.from(), seg.to());
            if (edge == null) return null; // edge no longer in the graph
            // Sample in 'segment' orientation (param 0 at seg.from). If the
            // edge's stored from/to is the reverse, the edge param is inverted.
            boolean invert = edge.from().equals(seg.to()) && edge.to().equals(seg.from());
            // Each segment adds 13 points; the point shared by adjacent segments repeats, leaving
            // a zero-length piece.
            for (int i = 0; i <= SAMPLES_PER_SEGMENT; i++) {
                double u = i / (double) SAMPLES_PER_SEGMENT;
                double tLocal = seg.tLo() + (seg.tHi() - seg.tLo()) * u;
                double tEdge = invert ? (1.0 - tLocal) : tLocal;
                pts.add(CoasterPathGraphManager.sampleEdgePosition(level, edge, tEdge));
            }
        }
        if (pts.size() < 2) return null;
        Vec3[] arr = pts.toArray(new Vec3[0]);
        double[] cum = new double[arr.length];
        for (int i = 1; i < arr.length; i++) {
            cum[i] = cum[i - 1] + arr[i].distanceTo(arr[i - 1]);
        }
        return new Polyline(arr, cum, cum[cum.length - 1]);
    }

    private record Nearest(double s, double dist) {}

    /** Nearest point on the polyline to p: (arc-length of foot, distance to it). */
    private static Nearest nearest(Polyline poly, Vec3 p) {
        // buildPolyline guarantees at least two points, so a foot is always found. Ties keep the
        // earlier piece.
        double bestD = Double.MAX_VALUE;
        double bestS = 0;
        for (int i = 0; i < poly.pts().length - 1; i++) {
            Vec3 a = poly.pts()[i];
            Vec3 b = poly.pts()[i + 1];
            Vec3 ab = b.subtract(a);
            double L2 = ab.lengthSqr();
            // Zero-length pieces (repeated join points) use t = 0 to avoid dividing by zero.
            double t = L2 < 1e-12 ? 0 : Mth.clamp(p.subtract(a).dot(ab) / L2, 0.0, 1.0);
            Vec3 q = a.add(ab.scale(t));
            double d = p.distanceTo(q);
            if (d < bestD) {
                bestD = d;
                // Arc length of the foot: distance to the piece start plus the fraction t of its
                // length.
                bestS = poly.cum()[i] + Math.sqrt(L2) * t;
            }
        }
        return new Nearest(bestS, bestD);
    }

    /**
     * Linear scan accepting either direction; the first matching edge wins.
     */
    private static CoasterPathEdge findEdge(CoasterPathGraph graph, BlockPos from, BlockPos to) {
        for (CoasterPathEdge e : graph.edges()) {
            if ((e.from().equals(from) && e.to().equals(to))
                || (e.from().equals(to) && e.to().equals(from))) {
                return e;
            }
        }
        return null;
    }

    // ==================== Seat counts ====================

    /** {total, occupied} seats over the assembly. */
    private static int[] countSeats(ServerLevel level, Set<SubLevel> assembly) {
        int total = 0;
        int occ = 0;
        // Every seat in the level is checked for each counted train; a seat whose containing
        // sub-level can't be resolved is skipped.
        for (CoasterSeatBlockEntity seat : CoasterSeatRegistry.snapshot(level)) {
            if (seat.isRemoved()) continue;
            SubLevel owner;
            try {
                owner = Sable.HELPER.getContaining(level, seat.getBlockPos());
            } catch (Exception e) {
                owner = null;
            }
            if (owner == null || !assembly.contains(owner)) continue;
            total += seat.seatCount();
            occ += seat.occupiedCount();
        }
        return new int[]{total, occ};
    }

    // ==================== Cart chain assembly ====================

    private record SubInfo(SubLevel sub, AABB box, Vec3 vel) {}

    /**
     * Train cluster of the seed: if the seed is a cart, the linked train from
     * {@link TrainAlignment#collectTrain} first; then a spatial closure that
     * adds nearby non-cart sub-levels moving with the cluster.
     */
    private static Set<SubLevel> assembly(ServerLevel level, SubLevel seed, List<SubInfo> subs) {
        Map<UUID, SubInfo> byId = new HashMap<>();
        for (SubInfo s : subs) byId.put(s.sub().getUniqueId(), s);

        Set<SubLevel> cluster = new HashSet<>();
        Deque<SubInfo> q = new ArrayDeque<>();
        cluster.add(seed);
        SubInfo seedInfo = byId.get(seed.getUniqueId());
        // Only queued entries drive the spatial closure below.
        if (seedInfo != null) q.add(seedInfo);

        // Linked train members first.
        if (seed instanceof ServerSubLevel sseed && CoasterCartResolve.isCartSubLevel(seed)) {
            for (UUID id : TrainAlignment.collectTrain(level, sseed, maxChainLength())) {
                SubInfo si = byId.get(id);
                if (si != null) {
                    // add() returning false keeps a member from being queued twice.
                    if (cluster.add(si.sub())) q.add(si);
                    continue;
                }
                // Partner without a snapshot entry: resolve directly so it still joins.
                try {
                    SubLevel any = CoasterCartResolve.findCartById(level, id);
                    // Joins the cluster without being queued, so it pulls in no neighbours. With
                    // no world box it is not in the cart list, never covered, so its train cannot
                    // count as complete.
                    if (any != null && !any.isRemoved()) cluster.add(any);
                } catch (Exception ignored) {}
            }
        }

        // Spatial closure over non-cart sub-levels only; other carts join
        // solely through the train link walk above.
        double gap = coupleGap();
        while (!q.isEmpty()) {
            SubInfo cur = q.poll();
            for (SubInfo other : subs) {
                if (cluster.contains(other.sub())) continue;
                // Other carts never join spatially.
                if (!CoasterCartResolve.isCartSubLevel(other.sub())
                    && spatiallyCoupled(cur, other, gap)) {
                    cluster.add(other.sub());
                    q.add(other);
                }
            }
        }
        return cluster;
    }

    private static double coupleGap() {
        try {
            // Floored at 4.0 blocks, so a smaller engage radius still couples neighbours.
            return Math.max(4.0, CoasterFinsConfig.INSTANCE.keepEngagedRadius.get());
        } catch (Exception e) {
            return COUPLE_GAP_FALLBACK;
        }
    }

    private static int maxChainLength() {
        try {
            return CoasterFinsConfig.INSTANCE.maxChainLength.get();
        } catch (Exception e) {
            // Used when the config is not loaded.
            return 256;
        }
    }

    /** Similar velocity and (touching boxes or close centres) ⇒ coupled. */
    private static boolean spatiallyCoupled(SubInfo a, SubInfo b, double gap) {
        // A sub-level first seen this tick has zero velocity, so it couples only with
        // near-stationary ones.
        if (a.vel().distanceTo(b.vel()) > COUPLE_VEL_SIMILAR) return false;
        if (boxesTouch(a.box(), b.box(), gap)) return true;
        return a.box().getCenter().distanceToSqr(b.box().getCenter()) <= gap * gap;
    }

    /**
     * True when the per-axis separation of the boxes is at most gap on all three axes.
     */
    private static boolean boxesTouch(AABB a, AABB b, double gap) {
        return a.minX - gap <= b.maxX && a.maxX + gap >= b.minX
            && a.minY - gap <= b.maxY && a.maxY + gap >= b.minY
            && a.minZ - gap <= b.maxZ && a.maxZ + gap >= b.minZ;
    }

    /** 8-corner world AABB of a sub-level's plot. */
    private static AABB worldBox(SubLevel sub) {
        try {
            BoundingBox3ic plot = sub.getPlot().getBoundingBox();
            double x0 = plot.minX(), y0 = plot.minY(), z0 = plot.minZ();
            // Block max coordinates are inclusive; the last cell extends to max + 1.
            double x1 = plot.maxX() + 1.0, y1 = plot.maxY() + 1.0, z1 = plot.maxZ() + 1.0;
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            double[] xs = { x0, x1 }, ys = { y0, y1 }, zs = { z0, z1 };
            Vector3d tmp = new Vector3d();
            // All 8 corners are transformed because the pose may rotate; their bounds enclose the
            // rotated plot.
            for (double x : xs) for (double y : ys) for (double z : zs) {
                Vector3d w = sub.logicalPose().transformPosition(tmp.set(x, y, z), new Vector3d());
                // A non-finite pose yields null, which callers treat as "no box".
                if (!w.isFinite()) return null;
                minX = Math.min(minX, w.x); maxX = Math.max(maxX, w.x);
                minY = Math.min(minY, w.y); maxY = Math.max(maxY, w.y);
                minZ = Math.min(minZ, w.z); maxZ = Math.max(maxZ, w.z);
            }
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        } catch (Exception e) {
            return null;
        }
    }
}
