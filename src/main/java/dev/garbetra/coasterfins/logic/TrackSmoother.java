package dev.garbetra.coasterfins.logic;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.silvergold.simulatedcoasters.track.CoasterBezierHandleEdit;
import dev.silvergold.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Smooths a connected coaster track network: bezier handles follow cubic
 * spline tangents along each chain of anchors, and curved joints are banked
 * toward the inside of their horizontal turn. Keeps a one-level undo.
 */
public final class TrackSmoother {

    private static final int MAX_ANCHORS = 4096;
    // Bank gain per unit of horizontal curvature; the bank saturates smoothly
    // (tanh) at MAX_BANK.
    private static final double BANK_PER_CURVATURE = 11.0;
    private static final double MAX_BANK = Math.toRadians(38.0);
    // The bank is eased down toward BANK_TIGHT_KEEP of its value as the
    // joint's turn angle goes from 65 to 100 degrees.
    private static final double BANK_TIGHT_ANGLE_START = Math.toRadians(65.0);
    private static final double BANK_TIGHT_ANGLE_FULL = Math.toRadians(100.0);
    private static final double BANK_TIGHT_KEEP = 0.7;
    // Curvature below this (horizontal) = straight: bank 0.
    private static final double STRAIGHT_CURVATURE = 0.02;
    // Smallest fraction of a joint's bank kept when a neighbour banks the
    // opposite way (S-bend).
    private static final double BANK_S_INFLECTION_KEEP = 0.3;
    /**
     * Each write also moves the geometry of connected joints, so one pass does not reach the
     * targets.
     */
    private static final int APPLY_ITERATIONS = 10; // repeated writes so neighbouring joints settle

    // Handle and bank passes alternate this many times per smooth.
    private static final int SMOOTH_CYCLES = 3;

    // Handles are capped at this fraction of the chord; commits are repeated a
    // few times and retried with shorter handles when the preview is invalid.
    private static final double HANDLE_MAX_CHORD_FRACTION = 0.7;
    private static final int HANDLE_RESTORE_ITERATIONS = 4;
    private static final double[] HANDLE_LENGTH_FALLBACKS = {1.0, 0.75, 0.55, 0.4, 0.25};

    /** One-level undo: state before the last smooth. */
    private static Level undoLevel;
    private static Map<BlockPos, Float> undoBanks;
    private static List<HandleEdit> undoHandles;

    private TrackSmoother() {
    }

    /** A smoothing job: the connected anchors and their distinct edges. */
    public record Network(Set<BlockPos> anchors, List<CoasterPathEdge> edges) {
    }

    /**
     * Breadth-first search of the connected component containing
     * {@code startEdge} (up to {@link #MAX_ANCHORS} anchors), so the whole
     * branch is smoothed, not only a local run.
     */
    public static Network findNetwork(Level level, CoasterPathEdge startEdge) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null || startEdge == null) {
            return null;
        }
        List<CoasterPathEdge> allEdges = new ArrayList<>(graph.edges());
        Set<BlockPos> anchors = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // A self-loop edge adds its anchor once, because add returns false the second time.
        for (BlockPos n : List.of(startEdge.from(), startEdge.to())) {
            if (anchors.add(n)) {
                queue.add(n);
            }
        }
        // Growth stops once MAX_ANCHORS anchors are found. Edges leading past the cap are then
        // left out below, because both ends must be in the set.
        while (!queue.isEmpty() && anchors.size() < MAX_ANCHORS) {
            BlockPos node = queue.poll();
            // Every edge is scanned for each dequeued anchor, so the cost grows with anchors times
            // edges.
            for (CoasterPathEdge e : allEdges) {
                BlockPos other = e.from().equals(node) ? e.to()
                        : e.to().equals(node) ? e.from() : null;
                if (other != null && anchors.add(other)) {
                    queue.add(other);
                }
            }
        }
        List<CoasterPathEdge> edges = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (CoasterPathEdge e : allEdges) {
            if (anchors.contains(e.from()) && anchors.contains(e.to())) {
                long a = e.from().asLong();
                long b = e.to().asLong();
                // This key does not depend on direction, so an edge listed both ways is smoothed
                // once. It must stay in step with edgePairKey.
                long key = a < b ? a * 31 + b : b * 31 + a;
                if (seen.add(key)) {
                    edges.add(e);
                }
            }
        }
        return new Network(anchors, edges);
    }

    /** Handles committed and joints left banked by the last cycle. */
    public record Counts(int handles, int banked) {
    }

    /**
     * Runs {@link #SMOOTH_CYCLES} handle and bank passes and keeps the prior
     * state for undo.
     */
    public static Counts smooth(ServerLevel level, ServerPlayer player, Network net) {
        // Both snapshots are taken before the first cycle, so undo returns to the state before all
        // three cycles, not the last one.
        List<HandleEdit> handleSnap = snapshotHandles(level, net);
        Map<BlockPos, Float> bankSnap = snapshotBanks(level, net);
        int handles = 0;
        int banked = 0;
        for (int cycle = 0; cycle < SMOOTH_CYCLES; cycle++) {
            // The counts returned are those of the last cycle only.
            handles = applyHandles(level, player, net);
            banked = applyBanks(level, player, net);
        }
        // Undo state is static and shared by every caller. It is replaced only after all cycles
        // finish, so an exception part way through leaves the previous undo in place.
        undoLevel = level;
        undoHandles = handleSnap;
        undoBanks = bankSnap;
        return new Counts(handles, banked);
    }

    // --- Handle pass: spline tangents along each chain ---

    /**
     * Splits the network into chains of degree-2 anchors and writes spline
     * handles along each. Returns how many handles were committed.
     */
    private static int applyHandles(ServerLevel level, ServerPlayer player, Network net) {
        Map<BlockPos, List<CoasterPathEdge>> incident = adjacency(net);
        List<HandleEdit> targets = new ArrayList<>();
        Set<Long> usedEdges = new HashSet<>();
        // Chains starting at ends and junctions first.
        for (BlockPos start : net.anchors()) {
            List<CoasterPathEdge> edges = incident.get(start);
            // Chains start only at ends and junctions (degree 1 or 3 and more). Starting inside a
            // run would split it into two chains with separate spline fits.
            if (edges == null || edges.size() == 2) {
                continue;
            }
            for (CoasterPathEdge e : edges) {
                if (usedEdges.contains(edgePairKey(e))) {
                    continue;
                }
                addSplineHandles(targets, level, walkChain(start, e, incident, usedEdges), incident);
            }
        }
        // Whatever is left consists of closed loops of degree-2 anchors.
        for (BlockPos start : net.anchors()) {
            List<CoasterPathEdge> edges = incident.get(start);
            if (edges == null || edges.size() != 2) {
                continue;
            }
            for (CoasterPathEdge e : edges) {
                if (usedEdges.contains(edgePairKey(e))) {
                    continue;
                }
                addSplineHandles(targets, level, walkChain(start, e, incident, usedEdges), incident);
            }
        }
        // Each commit re-derives the connected geometry, so the targets are
        // committed several times; only the first round is counted.
        int changed = 0;
        for (int iter = 0; iter < HANDLE_RESTORE_ITERATIONS; iter++) {
            for (HandleEdit edit : targets) {
                // Later rounds repeat the same edits so they settle after neighbouring commits;
                // they are not counted again.
                if (commitHandle(player, edit) && iter == 0) {
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Walks from {@code start} along {@code first} through degree-2 anchors,
     * marking edges used. Stops at an anchor that is not degree 2, or when a
     * loop closes.
     */
    private static List<BlockPos> walkChain(BlockPos start, CoasterPathEdge first,
            Map<BlockPos, List<CoasterPathEdge>> incident, Set<Long> usedEdges) {
        List<BlockPos> chain = new ArrayList<>();
        chain.add(start);
        usedEdges.add(edgePairKey(first));
        BlockPos prev = start;
        BlockPos cur = other(first, start);
        chain.add(cur);
        // The walk is bounded by MAX_ANCHORS even if the closing checks never fire.
        while (chain.size() <= MAX_ANCHORS) {
            List<CoasterPathEdge> edges = incident.get(cur);
            if (edges == null || edges.size() != 2) {
                break;
            }
            CoasterPathEdge next = null;
            for (CoasterPathEdge e : edges) {
                // The edge taken is the one not leading back to prev. If both edges lead to prev,
                // as with two edges between the same pair, next stays null and the chain ends.
                if (other(e, cur).equals(prev) == false) {
                    next = e;
                    break;
                }
            }
            if (next == null) {
                return chain;
            }
            BlockPos nxt = other(next, cur);
            // An edge already used means the walk has come around to a chain that was already
            // taken, or a loop closing from the other side.
            if (usedEdges.add(edgePairKey(next)) == false) {
                // closed loop: append the closing anchor unless it is already last
                if (chain.get(chain.size() - 1).equals(nxt) == false) {
                    chain.add(nxt);
                }
                return chain;
            }
            prev = cur;
            cur = nxt;
            chain.add(cur);
            // Returning to start leaves start at both ends of the chain. addSplineHandles reads
            // that as a closed loop and fits a periodic spline.
            if (cur.equals(start)) {
                return chain;
            }
        }
        return chain;
    }

    /**
     * Fits a cubic spline through the chain (periodic when it returns to its
     * start) and queues handles along the spline tangents with length
     * |m| * chord / 3.
     */
    private static void addSplineHandles(List<HandleEdit> targets, Level level,
            List<BlockPos> chain, Map<BlockPos, List<CoasterPathEdge>> incident) {
        if (chain.size() < 2) {
            return;
        }
        // A closed chain repeats its first anchor at the end, so the repeat is dropped before
        // fitting.
        boolean periodic = chain.size() >= 4
                && chain.get(0).equals(chain.get(chain.size() - 1));
        List<BlockPos> pts = periodic ? chain.subList(0, chain.size() - 1) : chain;
        if (periodic && pts.size() < 3) {
            return;
        }
        int n = pts.size();
        Vec3[] p = new Vec3[n];
        for (int i = 0; i < n; i++) {
            p[i] = anchorWorld(level, pts.get(i));
        }
        Vec3[] m = periodic ? periodicSplineTangents(p) : naturalSplineTangents(p);
        if (m == null) {
            return;
        }
        // A closed loop also has the span from the last anchor back to the first.
        int spans = periodic ? n : n - 1;
        for (int i = 0; i < spans; i++) {
            int j = (i + 1) % n;
            double h = p[i].distanceTo(p[j]);
            // Coincident anchors give no direction, so the span gets no handles.
            if (h < 1.0e-3) {
                continue;
            }
            BlockPos a = pts.get(i);
            BlockPos b = pts.get(j);
            // Only anchors with one or two connections get their handles written.
            if (writableHandle(incident, a) && m[i].lengthSqr() > 1.0e-12) {
                // The spline tangent m is the derivative with respect to chord length, so over a
                // span of chord h the Bezier control point sits m * h / 3 from the anchor. For
                // evenly spaced collinear anchors m has length 1, and a 6-block chord gives a
                // 2-block handle.
                addHandle(targets, level, a, b, m[i], m[i].length() * h / 3.0);
            }
            if (writableHandle(incident, b) && m[j].lengthSqr() > 1.0e-12) {
                // The handle at b points back along the span toward a, so the tangent at b is
                // negated.
                addHandle(targets, level, b, a, m[j].scale(-1.0), m[j].length() * h / 3.0);
            }
        }
    }

    private static boolean writableHandle(Map<BlockPos, List<CoasterPathEdge>> incident,
            BlockPos pos) {
        // Degree 0 is not writable, and junctions keep their handles because several chains meet
        // there.
        int deg = incident.getOrDefault(pos, List.of()).size();
        return deg == 1 || deg == 2;
    }

    private static long edgePairKey(CoasterPathEdge e) {
        long a = e.from().asLong();
        long b = e.to().asLong();
        return a < b ? a * 31 + b : b * 31 + a;
    }

    /** Natural spline (zero 2nd derivative at the ends), tridiagonal solve. */
    private static Vec3[] naturalSplineTangents(Vec3[] p) {
        int last = p.length - 1;
        if (last < 1) {
            return null;
        }
        double[] h = chordLengths(p, false);
        int n = last + 1;
        double[] a = new double[n];
        double[] b = new double[n];
        double[] c = new double[n];
        Vec3[] d = new Vec3[n];
        // The natural end conditions are 2 m0 + m1 = 3 (p1 - p0) / h0, and likewise at the far
        // end.
        b[0] = 2.0;
        c[0] = 1.0;
        d[0] = p[1].subtract(p[0]).scale(3.0 / h[0]);
        for (int i = 1; i < last; i++) {
            a[i] = h[i];
            b[i] = 2.0 * (h[i - 1] + h[i]);
            c[i] = h[i - 1];
            // Each interior row weights the neighbouring differences by the opposite chord length,
            // so uneven spacing still gives a smooth tangent.
            Vec3 left = p[i].subtract(p[i - 1]).scale(h[i] / h[i - 1]);
            Vec3 right = p[i + 1].subtract(p[i]).scale(h[i - 1] / h[i]);
            d[i] = left.add(right).scale(3.0);
        }
        a[last] = 1.0;
        b[last] = 2.0;
        d[last] = p[last].subtract(p[last - 1]).scale(3.0 / h[last - 1]);
        return solveSpline(a, b, c, d, false);
    }

    /** Periodic spline (closed loop), cyclic tridiagonal solve. */
    private static Vec3[] periodicSplineTangents(Vec3[] p) {
        int n = p.length;
        if (n < 3) {
            return null;
        }
        double[] h = chordLengths(p, true);
        double[] a = new double[n];
        double[] b = new double[n];
        double[] c = new double[n];
        Vec3[] d = new Vec3[n];
        for (int i = 0; i < n; i++) {
            int im = (i + n - 1) % n;
            int ip = (i + 1) % n;
            a[i] = h[i];
            b[i] = 2.0 * (h[im] + h[i]);
            c[i] = h[im];
            Vec3 left = p[i].subtract(p[im]).scale(h[i] / h[im]);
            Vec3 right = p[ip].subtract(p[i]).scale(h[im] / h[i]);
            d[i] = left.add(right).scale(3.0);
        }
        return solveSpline(a, b, c, d, true);
    }

    private static double[] chordLengths(Vec3[] p, boolean periodic) {
        int n = periodic ? p.length : p.length - 1;
        double[] h = new double[n];
        for (int i = 0; i < n; i++) {
            Vec3 next = p[periodic ? (i + 1) % p.length : i + 1];
            h[i] = p[i].distanceTo(next);
            // Chords are floored so the h ratios and 3 / h terms never divide by zero.
            if (h[i] < 1.0e-8) {
                h[i] = 1.0e-8;
            }
        }
        return h;
    }

    private static Vec3[] solveSpline(double[] a, double[] b, double[] c, Vec3[] rhs, boolean cyclic) {
        int n = rhs.length;
        double[] dx = new double[n];
        double[] dy = new double[n];
        double[] dz = new double[n];
        for (int i = 0; i < n; i++) {
            dx[i] = rhs[i].x;
            dy[i] = rhs[i].y;
            dz[i] = rhs[i].z;
        }
        double[] mx = cyclic ? solveCyclicTridiag(a, b, c, dx) : solveTridiag(a, b, c, dx);
        double[] my = cyclic ? solveCyclicTridiag(a, b, c, dy) : solveTridiag(a, b, c, dy);
        double[] mz = cyclic ? solveCyclicTridiag(a, b, c, dz) : solveTridiag(a, b, c, dz);
        if (mx == null || my == null || mz == null) {
            return null;
        }
        Vec3[] m = new Vec3[n];
        for (int i = 0; i < n; i++) {
            m[i] = new Vec3(mx[i], my[i], mz[i]);
        }
        return m;
    }

    /** Thomas algorithm; null on a (degenerate) singular pivot. Arrays are
     *  {@code a} sub-diagonal (a[0] unused), {@code b} diagonal, {@code c}
     *  super-diagonal (c[n-1] unused). */
    private static double[] solveTridiag(double[] a, double[] b, double[] c, double[] d) {
        int n = d.length;
        double[] cp = new double[n];
        double[] dp = new double[n];
        if (Math.abs(b[0]) < 1.0e-12) {
            return null;
        }
        cp[0] = c[0] / b[0];
        dp[0] = d[0] / b[0];
        for (int i = 1; i < n; i++) {
            double denom = b[i] - a[i] * cp[i - 1];
            if (Math.abs(denom) < 1.0e-12) {
                return null;
            }
            // The last row has no super-diagonal, so its factor is zero.
            cp[i] = i != n - 1 ? c[i] / denom : 0.0;
            dp[i] = (d[i] - a[i] * dp[i - 1]) / denom;
        }
        double[] x = new double[n];
        x[n - 1] = dp[n - 1];
        for (int i = n - 2; i >= 0; i--) {
            x[i] = dp[i] - cp[i] * x[i + 1];
        }
        return x;
    }

    /** Cyclic tridiagonal (Sherman–Morrison); null on singularity. */
    private static double[] solveCyclicTridiag(double[] a, double[] b, double[] c, double[] d) {
        int n = d.length;
        if (n == 1) {
            if (Math.abs(b[0]) < 1.0e-12) {
                return null;
            }
            return new double[] {d[0] / b[0]};
        }
        if (n == 2) {
            // 0-1 edge serves as both immediate and wrap-around neighbour:
            // the matrix is simply [[b0, c0 + a0], [a1 + c1, b1]].
            double b00 = b[0];
            double b01 = c[0] + a[0];
            double b10 = a[1] + c[1];
            double b11 = b[1];
            double det = b00 * b11 - b01 * b10;
            if (Math.abs(det) < 1.0e-12) {
                return null;
            }
            return new double[] {(b11 * d[0] - b01 * d[1]) / det, (b00 * d[1] - b10 * d[0]) / det};
        }
        // Sherman–Morrison turns the cyclic system into two plain tridiagonal solves. gamma =
        // -b[0] is the usual choice, and -1 stands in when b[0] is near zero so the corner terms
        // never divide by about zero.
        double gamma = -b[0];
        if (Math.abs(gamma) < 1.0e-12) {
            gamma = -1.0;
        }
        double[] bb = b.clone();
        bb[0] = b[0] - gamma;
        bb[n - 1] = b[n - 1] - a[0] * c[n - 1] / gamma;
        double[] aa = a.clone();
        double[] cc = c.clone();
        aa[0] = 0.0;
        cc[n - 1] = 0.0;
        double[] u = new double[n];
        u[0] = gamma;
        u[n - 1] = c[n - 1];
        double[] y = solveTridiag(aa, bb, cc, d);
        double[] z = solveTridiag(aa, bb, cc, u);
        if (y == null || z == null) {
            return null;
        }
        double vDotY = y[0] + a[0] / gamma * y[n - 1];
        double vDotZ = z[0] + a[0] / gamma * z[n - 1];
        // When 1 + v·z is about zero the rank-one correction cannot be applied, so the whole
        // periodic fit is dropped and no handles are queued for that loop.
        double denom = 1.0 + vDotZ;
        if (Math.abs(denom) < 1.0e-12) {
            return null;
        }
        double fact = vDotY / denom;
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = y[i] - fact * z[i];
        }
        return x;
    }

    // --- Undo support: pre-image snapshots ---

    /** One handle endpoint: the curve's host and remote anchors, which end
     * (0 or 1) and the handle offset. */
    private record HandleEdit(BlockPos host, BlockPos remote, int endpointIndex, Vec3 offset) {
    }

    private static List<HandleEdit> snapshotHandles(Level level, Network net) {
        List<HandleEdit> snaps = new ArrayList<>();
        for (CoasterPathEdge edge : net.edges()) {
            PrimaryEdge primary = primaryOf(level, edge.from(), edge.to());
            if (primary == null) {
                continue;
            }
            for (int index = 0; index < 2; index++) {
                BlockPos at = index == 0 ? primary.curve().bePositions.getFirst()
                        : primary.curve().bePositions.getSecond();
                Vec3 into = CoasterBezierHandleEdit.tangentIntoFromAnchor(primary.curve(), at);
                // Endpoints with no tangent or no handle length are not captured, and undo leaves
                // them unchanged.
                if (into == null || into.lengthSqr() < 1.0e-12) {
                    continue;
                }
                double len = CoasterPeerCurveHandleLengths.getLengthAtEndpoint(primary.curve(), index);
                if (len < 1.0e-8) {
                    continue;
                }
                // Stored in the same form as addHandle output (unit tangent times length), so undo
                // can replay it through commitHandle.
                snaps.add(new HandleEdit(primary.host(), primary.remote(), index, into.normalize().scale(len)));
            }
        }
        return snaps;
    }

    private static Map<BlockPos, Float> snapshotBanks(Level level, Network net) {
        Map<BlockPos, Float> snapshot = new HashMap<>();
        for (BlockPos anchor : net.anchors()) {
            if (level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be) {
                snapshot.put(anchor.immutable(), be.getJointBankRadians());
            }
        }
        return snapshot;
    }

    private static void addHandle(List<HandleEdit> out, Level level, BlockPos at, BlockPos peer,
            Vec3 dirInto, double length) {
        if (dirInto.lengthSqr() < 1.0e-12) {
            return;
        }
        PrimaryEdge primary = primaryOf(level, at, peer);
        if (primary == null) {
            return;
        }
        BlockPos first = primary.curve().bePositions.getFirst();
        // The endpoint index follows the curve's own first anchor, not which way the graph edge
        // runs.
        int index = at.equals(first) ? 0 : 1;
        double max = CoasterPeerCurveHandleLengths.maxHandleLengthForEdge(level, primary.curve());
        double chord = anchorWorld(level, at).distanceTo(anchorWorld(level, peer));
        // Keep the handle within the edge's maximum and a fraction of the chord.
        double len = Mth.clamp(length, 0.05, Math.min(max, chord * HANDLE_MAX_CHORD_FRACTION));
        out.add(new HandleEdit(primary.host(), primary.remote(), index, dirInto.normalize().scale(len)));
    }

    private static boolean commitHandle(ServerPlayer player, HandleEdit edit) {
        // Shorter handles are tried in order (100, 75, 55, 40, 25 percent), and the first with a
        // valid preview is committed. An exception gives up on the edit rather than trying a
        // shorter handle.
        for (double scale : HANDLE_LENGTH_FALLBACKS) {
            Vec3 offset = scale == 1.0 ? edit.offset() : edit.offset().scale(scale);
            try {
                CoasterBezierHandleEdit.PreviewResult preview = CoasterBezierHandleEdit.computePreview(
                        player.serverLevel(), edit.host(), edit.remote(), edit.endpointIndex(), offset);
                if (preview == null || preview.valid() == false || preview.edited() == null) {
                    continue;
                }
                CoasterBezierHandleEdit.commit(player, edit.host(), edit.remote(), edit.endpointIndex(), offset);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    private record PrimaryEdge(BlockPos host, BlockPos remote, BezierConnection curve) {
    }

    /**
     * A curve is stored under one orientation only, so both are tried, and the one found decides
     * host and remote.
     */
    private static PrimaryEdge primaryOf(Level level, BlockPos a, BlockPos b) {
        BezierConnection curve = CoasterBezierHandleEdit.fetchPrimary(level, a, b);
        if (curve != null) {
            return new PrimaryEdge(a, b, curve);
        }
        curve = CoasterBezierHandleEdit.fetchPrimary(level, b, a);
        if (curve != null) {
            return new PrimaryEdge(b, a, curve);
        }
        return null;
    }

    // --- Bank pass: tilt each curved joint toward the inside of its turn ---

    /**
     * Runs one bank pass; keeps the current banks for undo when no undo
     * state for banks is held yet.
     */
    public static int smoothBanking(ServerLevel level, ServerPlayer player, Network net) {
        // Bank undo that is already held, including one from an earlier smooth, is kept. Undo then
        // goes back past this pass, and any held handle undo stays in place.
        if (undoBanks == null) {
            undoLevel = level;
            undoBanks = snapshotBanks(level, net);
        }

        return applyBanks(level, player, net);
    }

    /**
     * Banks every curved degree-2 joint by its horizontal curvature, levels
     * other banked anchors, and returns how many joints end up banked.
     */
    private static int applyBanks(ServerLevel level, ServerPlayer player, Network net) {
        Map<BlockPos, List<CoasterPathEdge>> incident = adjacency(net);

        // Horizontal turn at each degree-2 anchor; straights are left out.
        Map<BlockPos, Curve> curves = new HashMap<>();
        for (BlockPos anchor : net.anchors()) {
            if (level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity == false) {
                continue;
            }
            List<CoasterPathEdge> edges = incident.get(anchor);
            if (edges == null || edges.size() != 2) {
                continue;
            }
            Curve c = curveAt(level, anchor, edges.get(0), edges.get(1));
            if (c != null) {
                curves.put(anchor, c);
            }
        }
        // Raw bank vector per joint: inside direction scaled by the bank angle.
        Map<BlockPos, Vec3> raw = new HashMap<>();
        for (Map.Entry<BlockPos, Curve> e : curves.entrySet()) {
            Curve c = e.getValue();
            raw.put(e.getKey(), c.inside.scale(c.phi));
        }
        // Damp joints whose neighbours lean the other way.
        Map<BlockPos, Vec3> bank = new HashMap<>();
        for (Map.Entry<BlockPos, Curve> e : curves.entrySet()) {
            Curve c = e.getValue();
            Vec3 self = raw.get(e.getKey());
            double mag = self.length();
            if (mag < 1.0e-8) {
                bank.put(e.getKey(), Vec3.ZERO);
                continue;
            }
            double scale = 1.0;
            // The stronger damping of the two sides wins.
            scale = Math.min(scale, sInflectionKeep(self, raw.get(c.before), mag));
            scale = Math.min(scale, sInflectionKeep(self, raw.get(c.after), mag));
            bank.put(e.getKey(), self.scale(scale));
        }
        // Level any banked anchor that is not a curved joint.
        for (BlockPos anchor : net.anchors()) {
            // Straights, ends and junctions keep no bank. Any bank above 1e-3 rad on them is
            // levelled.
            if (level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be
                    && curves.containsKey(anchor) == false
                    && Math.abs(be.getJointBankRadians()) > 1.0e-3) {
                applyBank(level, player, anchor, 0.0);
            }
        }
        // Write the banks repeatedly so neighbouring joints settle.
        for (int iter = 0; iter < APPLY_ITERATIONS; iter++) {
            for (Map.Entry<BlockPos, Curve> e : curves.entrySet()) {
                Vec3 v = bank.getOrDefault(e.getKey(), Vec3.ZERO);
                double mag = v.length();
                // A near-zero bank is written as exactly level.
                if (mag < 1.0e-4) {
                    applyBank(level, player, e.getKey(), 0.0);
                    continue;
                }
                Vec3 target = targetFor(anchorWorld(level, e.getKey()), v.scale(1.0 / mag),
                        Math.min(mag, MAX_BANK));
                applyTarget(level, player, e.getKey(), target);
            }
        }
        int changed = 0;
        // Banks are read back from the block entities, so the count reflects what was committed,
        // not what was requested.
        for (Map.Entry<BlockPos, Curve> e : curves.entrySet()) {
            if (level.getBlockEntity(e.getKey()) instanceof CoasterAnchorpointBlockEntity be
                    && Math.abs(be.getJointBankRadians()) > 1.0e-3) {
                changed++;
            }
        }
        return changed;
    }

    private record Curve(double phi, Vec3 inside, BlockPos before, BlockPos after) {
    }

    /** Fraction of bank kept for one side: full when the neighbour leans the
     * same way or at most 90 degrees off, down to {@link #BANK_S_INFLECTION_KEEP}
     * at an exact reversal. */
    private static double sInflectionKeep(Vec3 self, Vec3 neighbour, double selfMag) {
        if (neighbour == null || neighbour.lengthSqr() < 1.0e-12) {
            return 1.0;
        }
        double cos = self.dot(neighbour) / (selfMag * neighbour.length());
        if (cos >= 0.0) {
            return 1.0;
        }
        double t = 0.5 * (1.0 + cos); // 0.5 just past 90 degrees, 0 at a full reversal
        return BANK_S_INFLECTION_KEEP + (1.0 - BANK_S_INFLECTION_KEEP) * t;
    }

    /** Bank tilt one joint absolutely to {@code bankRadians} (0 = level). */
    private static boolean applyBank(ServerLevel level, ServerPlayer player, BlockPos anchor,
            double bankRadians) {
        try {
            Vec3 center = anchorWorld(level, anchor);
            // The reference point sits two blocks above the anchor, matching the handle distance
            // used by targetFor.
            Vec3 reference = center.add(0.0, 2.0, 0.0);
            Vec3 target = CoasterBezierHandleEdit.tiltVirtualTargetWorldForJointBankRadians(level, anchor,
                    reference, bankRadians);
            return target != null && target.lengthSqr() > 1.0e-12
                    && applyTarget(level, player, anchor, target);
        } catch (Exception ex) {
            return false;
        }
    }

    /** Commits a tilt target for an anchor. */
    private static boolean applyTarget(ServerLevel level, ServerPlayer player, BlockPos anchor, Vec3 target) {
        try {
            CoasterBezierHandleEdit.commitTilt(player, anchor, target);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Restores the state saved before the last smooth; -1 when nothing is held for this level. */
    public static int undo(ServerLevel level, ServerPlayer player) {
        // The level is compared by identity, so undo works only in the level the snapshot was
        // taken in.
        if (undoLevel != level || (undoBanks == null && undoHandles == null)) {
            return -1;
        }
        int restored = 0;
        if (undoHandles != null) {
            // Re-commit several times, as in the handle pass, so the restored
            // shape settles.
            for (int iter = 0; iter < HANDLE_RESTORE_ITERATIONS; iter++) {
                for (HandleEdit edit : undoHandles) {
                    commitHandle(player, edit);
                }
            }
            // The count is the number of snapshot entries, not the number of commits that
            // succeeded.
            restored += undoHandles.size();
        }
        if (undoBanks != null) {
            for (int iter = 0; iter < APPLY_ITERATIONS; iter++) {
                for (Map.Entry<BlockPos, Float> e : undoBanks.entrySet()) {
                    applyBank(level, player, e.getKey(), e.getValue());
                }
            }
            restored += undoBanks.size();
        }
        // Cleared after one use; a second undo returns -1.
        undoHandles = null;
        undoBanks = null;
        undoLevel = null;
        return restored;
    }

    /**
     * Horizontal turn at {@code anchor} between its two neighbours: bank angle
     * and unit inside direction. Null for near-straight joints and degenerate
     * chords.
     */
    private static Curve curveAt(Level level, BlockPos anchor, CoasterPathEdge e1, CoasterPathEdge e2) {
        Vec3 pB = anchorWorld(level, anchor);
        Vec3 pA = anchorWorld(level, other(e1, anchor));
        Vec3 pC = anchorWorld(level, other(e2, anchor));
        // Height is dropped, so climbs and dips never produce bank; only the horizontal turn
        // counts.
        Vec3 v1 = new Vec3(pB.x - pA.x, 0.0, pB.z - pA.z);
        Vec3 v2 = new Vec3(pC.x - pB.x, 0.0, pC.z - pB.z);
        double l1 = v1.length();
        double l2 = v2.length();
        if (l1 < 0.001 || l2 < 0.001) {
            return null;
        }
        v1 = v1.scale(1.0 / l1);
        v2 = v2.scale(1.0 / l2);
        // Horizontal turn angle over the mean chord length approximates curvature.
        double angle = Math.acos(Mth.clamp(v1.dot(v2), -1.0, 1.0));
        // For a 90 degree turn with chords of 4 and 6 blocks, curvature is 1.571 / 5 = 0.314. tanh
        // saturates at 38 degrees, and the tight-turn ease (25/35 of the way from 65 to 100
        // degrees) keeps 0.786 of that, about 29.9 degrees.
        double curvature = angle / (0.5 * (l1 + l2));
        if (curvature < STRAIGHT_CURVATURE) {
            return null; // straight: no bank
        }
        // v2 - v1 points toward the inside of the turn. Straight joints that would make it zero
        // have already returned at the curvature check.
        Vec3 inside = new Vec3(v2.x - v1.x, 0.0, v2.z - v1.z);
        double il = inside.length();
        if (il < 1.0e-6) {
            return null; // degenerate inside direction
        }
        inside = inside.scale(1.0 / il);
        // Small curvatures bank almost linearly at about 11 rad per unit of curvature, and the
        // bank never reaches MAX_BANK. A 10 degree turn over 8-block chords (curvature 0.0218)
        // gets about 0.230 rad, roughly 13 degrees.
        double phi = MAX_BANK * Math.tanh(curvature * BANK_PER_CURVATURE / MAX_BANK);
        // Ease the bank off for very tight turns.
        double tight = Mth.clamp((angle - BANK_TIGHT_ANGLE_START)
                / (BANK_TIGHT_ANGLE_FULL - BANK_TIGHT_ANGLE_START), 0.0, 1.0);
        phi *= 1.0 - (1.0 - BANK_TIGHT_KEEP) * tight;
        return new Curve(phi, inside, other(e1, anchor), other(e2, anchor));
    }

    /**
     * Tilt target two blocks from the anchor, leaned by {@code phi} from
     * vertical toward {@code inside}.
     */
    private static Vec3 targetFor(Vec3 center, Vec3 inside, double phi) {
        // With phi = 0 the target is straight up; larger phi moves it toward the inside of the
        // turn by 2 sin(phi).
        double handle = 2.0;
        return center.add(0.0, handle * Math.cos(phi), 0.0)
                .add(inside.scale(handle * Math.sin(phi)));
    }

    // --- Shared helpers ---

    /** Undirected adjacency: each anchor's incident captured edges. */
    private static Map<BlockPos, List<CoasterPathEdge>> adjacency(Network net) {
        Map<BlockPos, List<CoasterPathEdge>> incident = new HashMap<>();
        for (CoasterPathEdge e : net.edges()) {
            incident.computeIfAbsent(e.from(), k -> new ArrayList<>()).add(e);
            incident.computeIfAbsent(e.to(), k -> new ArrayList<>()).add(e);
        }
        return incident;
    }

    private static BlockPos other(CoasterPathEdge edge, BlockPos anchor) {
        return anchor.equals(edge.from()) ? edge.to() : edge.from();
    }

    /** World centre of an anchor, falling back to the block centre. */
    private static Vec3 anchorWorld(Level level, BlockPos anchorPos) {
        try {
            // If the anchor's centre cannot be read, the block centre is used so geometry still
            // has a point.
            return CoasterAnchorpointBlockEntity.worldCenter(level, anchorPos);
        } catch (Exception ex) {
            return Vec3.atCenterOf(anchorPos);
        }
    }
}
