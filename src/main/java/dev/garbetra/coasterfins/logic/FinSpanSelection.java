package dev.garbetra.coasterfins.logic;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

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

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Ray picking of track plus track-span building for assigning a span to an anchor. The player
 * picks an anchor in the world and a track point by looking at it; this resolves the picked spot
 * on the {@link CoasterPathGraph} and finds the track path between the two.
 */
public final class FinSpanSelection {
    // Squared distance passed to the nearest-graph-hit lookup as the click tolerance.
    private static final double RAY_THRESH_SQ = 1.0;
    // Ray-march reach in blocks.
    private static final double RAY_REACH = 64.0;
    // Ray-march step in blocks.
    private static final double RAY_STEP = 0.2;
    // Hits within this radius of the ignored position are skipped.
    private static final double IGNORE_START_RADIUS = 1.75;
    /**
     * Caps span length in segments. In buildSpanBetweenAnchors it caps how many segments away from
     * the start the search may reach before giving up.
     */
    private static final int MAX_SEGMENTS = 64;
    /**
     * Server-side start anchor per player UUID. It is removed on success, when the anchor
     * behaviour is gone, or by clearPending. A failed path search keeps it so the player can pick
     * another track point.
     */
    private static final Map<UUID, BlockPos> PENDING_START = new HashMap<>();
    /**
     * Client-side pending anchor; only one is held per client, and a new start overwrites it.
     */
    private static BlockPos clientPendingAnchor;

    private FinSpanSelection() {
    }

    public static void clientStartAnchor(BlockPos anchorPos) {
        clientPendingAnchor = anchorPos;
    }

    public static void clientFinish() {
        clientPendingAnchor = null;
    }

    public static BlockPos clientPendingAnchor() {
        return clientPendingAnchor;
    }

    public static void clearClientPending() {
        clientPendingAnchor = null;
    }

    /**
     * Pure-look ray pick: march a ray along the player's view and return the first
     * {@link CoasterPathTrackFrame.GraphHit} found within {@link #RAY_THRESH_SQ}, snapped along its
     * edge. Returns {@code null} if no track is in view.
     */
    public static CoasterPathTrackFrame.GraphHit rayTrack(Level level, Player player) {
        return rayTrack(level, player, null);
    }

    /**
     * {@link #rayTrack} that skips graph hits near {@code ignoreNear}. When {@code ignoreNear} is
     * set, the last hit found along the ray outside that exclusion is returned instead of the first.
     */
    public static CoasterPathTrackFrame.GraphHit rayTrack(Level level, Player player, BlockPos ignoreNear) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null || graph.edges().isEmpty()) {
            return null;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 ignoreAt = ignoreNear == null ? null : Vec3.atCenterOf(ignoreNear);
        double ignoreSq = IGNORE_START_RADIUS * IGNORE_START_RADIUS;
        CoasterPathTrackFrame.GraphHit farthest = null;
        // Samples from the eye out to RAY_REACH in RAY_STEP increments, about 321 probes. Each
        // probe is a full nearest-hit lookup against the graph.
        for (double d = 0.0D; d <= RAY_REACH; d += RAY_STEP) {
            Vec3 p = eye.add(look.scale(d));
            CoasterPathTrackFrame.GraphHit h = CoasterPathTrackFrame.nearestGraphHit(level, graph, p, RAY_THRESH_SQ);
            if (h == null) {
                continue;
            }
            if (ignoreAt != null) {
                Vec3 at = h.point();
                // A hit without a point cannot be tested against the exclusion and is accepted.
                if (at != null && at.distanceToSqr(ignoreAt) <= ignoreSq) {
                    continue; // inside the exclusion: keep marching
                }
            }
            CoasterPathTrackFrame.GraphHit snapped = snap(level, h);
            if (ignoreNear == null) {
                return snapped; // first hit
            }
            // Every later accepted probe overwrites this, so the result is the last hit along the
            // ray, not the nearest to the exclusion.
            farthest = snapped; // exclusion in effect: keep the farthest hit
        }
        return farthest; // null if nothing found outside the exclusion
    }

    // ============================ arc-length snapping ==============================
    //
    // The picked point is snapped to the nearest multiple of SNAP_BLOCKS of arc length along its own
    // edge, measured on a polyline sampled from the edge.

    private static final double SNAP_BLOCKS = 0.5;

    /** Move a picked point to the nearest {@link #SNAP_BLOCKS} arc-length step along its own edge. */
    private static CoasterPathTrackFrame.GraphHit snap(Level level, CoasterPathTrackFrame.GraphHit hit) {
        try {
            CoasterPathEdge edge = hit.edge();
            // The edge is approximated by 64 chords. cum[0] stays 0 from array initialisation, and
            // cum[i] is the arc length up to sample i.
            final int n = 64;
            Vec3[] pts = new Vec3[n + 1];
            double[] cum = new double[n + 1];
            pts[0] = CoasterPathGraphManager.sampleEdgePosition(level, edge, 0.0);
            for (int i = 1; i <= n; i++) {
                pts[i] = CoasterPathGraphManager.sampleEdgePosition(level, edge, i / (double) n);
                cum[i] = cum[i - 1] + pts[i].distanceTo(pts[i - 1]);
            }
            double total = cum[n];
            // A near-zero-length edge cannot be stepped along, so the pick is returned unsnapped.
            if (total < 1.0E-4) return hit;
            double arcAtHit = arcAt(cum, hit.t(), n);
            // Example: arcAtHit 3.26 gives 3.26 / 0.5 = 6.52, which rounds to 7, so the target is
            // 3.5. Clamping keeps the last step from passing the edge end.
            double target = Mth.clamp(Math.round(arcAtHit / SNAP_BLOCKS) * SNAP_BLOCKS, 0.0, total);
            double t2 = tForArc(cum, target, n);
            return new CoasterPathTrackFrame.GraphHit(CoasterPathGraphManager.sampleEdgePosition(level, edge, t2), edge, t2);
        } catch (Exception ignored) {
            return hit;
        }
    }

    /**
     * Maps t to arc length by linear interpolation on the polyline. Example: t = 0.5 with n = 64
     * gives x = 32 and returns cum[32]. t = 1 gives i = n, which is handled first so cum[i + 1] is
     * never read out of bounds.
     */
    private static double arcAt(double[] cum, double t, int n) {
        double x = Mth.clamp(t, 0.0, 1.0) * n;
        int i = (int) Math.floor(x);
        if (i >= n) return cum[n];
        return cum[i] + (cum[i + 1] - cum[i]) * (x - i);
    }

    /**
     * Inverse of arcAt: finds the first chord whose end reaches target and interpolates inside it.
     * A zero-length chord yields its start. A target past cum[n] gives t = 1.
     */
    private static double tForArc(double[] cum, double target, int n) {
        for (int i = 0; i < n; i++) {
            if (cum[i + 1] >= target) {
                double seg = cum[i + 1] - cum[i];
                double frac = seg < 1.0E-9 ? 0.0 : (target - cum[i]) / seg;
                return (i + frac) / n;
            }
        }
        return 1.0;
    }

    // ============================ anchor helpers ===================================

    /**
     * A graph hit for an anchor: the first edge that touches {@code anchorPos}, with {@code t} at the
     * touching end and a zero point. Returns {@code null} if no edge touches the anchor.
     */
    public static CoasterPathTrackFrame.GraphHit incidentHit(Level level, BlockPos anchorPos) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null) return null;
        for (CoasterPathEdge e : graph.edges()) {
            boolean isFrom = e.from().equals(anchorPos);
            if (!isFrom && !e.to().equals(anchorPos)) continue;
            // Only the first touching edge in graph order is used. Its t is 0 at from and 1 at to,
            // so the hit sits exactly on the anchor node.
            return new CoasterPathTrackFrame.GraphHit(net.minecraft.world.phys.Vec3.ZERO, e, isFrom ? 0.0 : 1.0);
        }
        return null;
    }

    // ============================ server assignment + span ==========================

    public static boolean hasPendingStart(Player player) {
        return PENDING_START.containsKey(player.getUUID());
    }

    public static BlockPos pendingAnchor(Player player) {
        return PENDING_START.get(player.getUUID());
    }

    /** Drops the player's pending start anchor, if any. */
    public static void clearPending(ServerPlayer player) {
        PENDING_START.remove(player.getUUID());
    }

    /** Begin: store {@code anchorPos} as the start. The end is set in {@link #finishAtTrack}. */
    public static void startAtAnchor(ServerPlayer player, ServerLevel level, BlockPos anchorPos) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        // The track check runs first, so an anchor with no incident edge reports no_track even if
        // its behaviour is also missing.
        if (graph == null || !hasIncidentEdge(graph, anchorPos)) {
            msg(player, "no_track");
            return;
        }
        if (BlockEntityBehaviour.get(level, anchorPos, AnchorSpanBehaviour.TYPE) == null) {
            msg(player, "no_anchor");
            return;
        }
        // Replaces any earlier pending start for this player.
        PENDING_START.put(player.getUUID(), anchorPos);
        msg(player, "start_set");
    }

    /** Finish: build the span from the stored anchor to {@code end} and write it to the anchor. */
    public static void finishAtTrack(ServerPlayer player, ServerLevel level, CoasterPathTrackFrame.GraphHit end) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        BlockPos anchorPos = PENDING_START.get(player.getUUID());
        // Without a pending start this returns silently, with no message.
        if (graph == null || anchorPos == null || end == null) {
            return;
        }
        AnchorSpanBehaviour control = BlockEntityBehaviour.get(level, anchorPos, AnchorSpanBehaviour.TYPE);
        if (control == null) {
            // The anchor behaviour is gone, so the pending start can never complete and is
            // dropped.
            PENDING_START.remove(player.getUUID());
            msg(player, "no_anchor");
            return;
        }
        List<FinSpanSegment> span = buildSpanFromAnchor(graph, anchorPos, end);
        if (span == null || span.isEmpty()) {
            msg(player, "no_path");
            return;
        }
        // Cleared only once a span exists, so failed attempts above leave the start in place.
        PENDING_START.remove(player.getUUID());
        control.setSpan(span);
        player.displayClientMessage(
                Component.translatable("message.coasterfins.span.set",
                        Component.translatable("mode.coasterfins." + control.getMode().key())),
                true);
    }

    /** True when some edge touches {@code node} (so the anchor is a real track endpoint). */
    private static boolean hasIncidentEdge(CoasterPathGraph graph, BlockPos node) {
        for (CoasterPathEdge e : graph.edges()) {
            if (e.from().equals(node) || e.to().equals(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Build a span from the anchor node to {@code end}, trying every edge that touches the anchor
     * and keeping the span with the fewest segments. Returns {@code null} if there is no connecting
     * path on the graph.
     */
    public static List<FinSpanSegment> buildSpanFromAnchor(CoasterPathGraph graph, BlockPos anchorPos,
                                                           CoasterPathTrackFrame.GraphHit end) {
        List<FinSpanSegment> best = null;
        for (CoasterPathEdge e : graph.edges()) {
            boolean isFrom = e.from().equals(anchorPos);
            boolean isTo = e.to().equals(anchorPos);
            if (!isFrom && !isTo) {
                continue;
            }
            CoasterPathTrackFrame.GraphHit startHit = new CoasterPathTrackFrame.GraphHit(net.minecraft.world.phys.Vec3.ZERO, e, isFrom ? 0.0 : 1.0);
            List<FinSpanSegment> span = buildSpan(graph, startHit, end);
            // Only a strictly shorter span replaces the best one; ties keep the edge seen first in
            // graph order.
            if (span != null && !span.isEmpty() && (best == null || span.size() < best.size())) {
                best = span;
            }
        }
        return best;
    }

    /**
     * Build a span of whole edges between two track nodes (BFS over the whole graph). Returns
     * {@code null} if {@code start == end}, no path exists, or the search exceeds {@link #MAX_SEGMENTS}.
     */
    public static List<FinSpanSegment> buildSpanBetweenAnchors(CoasterPathGraph graph, BlockPos start, BlockPos end) {
        if (graph == null || start == null || end == null || start.equals(end)) return null;
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, CoasterPathEdge> cameBy = new HashMap<>();
        Map<BlockPos, Integer> depth = new HashMap<>();
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        visited.add(start);
        depth.put(start, 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos node = queue.poll();
            if (node.equals(end)) break;
            for (CoasterPathEdge e : graph.edges()) {
                // Edges are walked in both directions. Each dequeued node scans every edge, so the
                // cost is nodes times edges.
                BlockPos other = e.from().equals(node) ? e.to() : e.to().equals(node) ? e.from() : null;
                if (other == null) continue;
                if (visited.add(other)) {
                    cameFrom.put(other, node);
                    cameBy.put(other, e);
                    depth.put(other, depth.get(node) + 1);
                    queue.add(other);
                    if (depth.get(other) > MAX_SEGMENTS && !visited.contains(end)) return null;
                }
            }
        }
        if (!visited.contains(end)) return null;
        List<FinSpanSegment> segs = new ArrayList<>();
        BlockPos cur = end;
        while (!cur.equals(start)) {
            CoasterPathEdge e = cameBy.get(cur);
            BlockPos prev = cameFrom.get(cur);
            if (e == null || prev == null) return null;
            // towardTo is true when the walk enters cur through e.to, that is, it travels the edge
            // from→to. Inserting at index 0 puts segments in start-to-end order.
            segs.add(0, new FinSpanSegment(e.from(), e.to(), 0.0, 1.0, cur.equals(e.to())));
            cur = prev;
            if (segs.size() > MAX_SEGMENTS) return null;
        }
        return segs.isEmpty() ? null : segs;
    }

    /** Build a span between two picked hits. */
    public static List<FinSpanSegment> buildSpanBetween(CoasterPathGraph graph, CoasterPathTrackFrame.GraphHit a, CoasterPathTrackFrame.GraphHit b) {
        return buildSpan(graph, a, b);
    }

    private static List<FinSpanSegment> buildSpan(CoasterPathGraph graph, CoasterPathTrackFrame.GraphHit a, CoasterPathTrackFrame.GraphHit b) {
        CoasterPathEdge ea = a.edge();
        CoasterPathEdge eb = b.edge();
        // Edges match regardless of stored direction. Both picks on one edge give a single segment
        // whose direction follows whether b lies at a higher t than a.
        if (sameEdge(ea, eb)) {
            double lo = Math.min(a.t(), b.t());
            double hi = Math.max(a.t(), b.t());
            // Picks closer than 1e-4 in t count as the same spot and give no span.
            if (hi - lo < 1.0E-4) {
                return null;
            }
            return List.of(new FinSpanSegment(ea.from(), ea.to(), lo, hi, b.t() > a.t()));
        }
        // BFS over nodes from a's endpoints to b's endpoints, recording how each node was reached.
        Set<BlockPos> targets = Set.of(eb.from(), eb.to());
        Map<BlockPos, BlockPos> cameFromNode = new HashMap<>();
        Map<BlockPos, CoasterPathEdge> cameByEdge = new HashMap<>();
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos startNode : List.of(ea.from(), ea.to())) {
            if (visited.add(startNode)) {
                queue.add(startNode);
            }
        }
        BlockPos reached = null;
        while (!queue.isEmpty()) {
            BlockPos node = queue.poll();
            if (targets.contains(node)) {
                reached = node;
                break;
            }
            for (CoasterPathEdge e : graph.edges()) {
                // Both picked edges are excluded, so the middle never runs along them. The path
                // always leaves a's edge at one end and enters b's edge at one end.
                if (sameEdge(e, ea) || sameEdge(e, eb)) {
                    continue;
                }
                BlockPos other = e.from().equals(node) ? e.to() : e.to().equals(node) ? e.from() : null;
                if (other == null) {
                    continue;
                }
                if (visited.add(other)) {
                    cameFromNode.put(other, node);
                    cameByEdge.put(other, e);
                    queue.add(other);
                }
            }
        }
        if (reached == null) {
            return null;
        }
        // Reconstruct the middle chain: the edge traversed INTO each node, and that node.
        // middleExitNodes[i] is the node the span leaves middle edge i by.
        List<CoasterPathEdge> middleEdges = new ArrayList<>();
        List<BlockPos> middleExitNodes = new ArrayList<>();
        BlockPos cur = reached;
        // Start nodes have no cameByEdge entry, so the walk stops on the endpoint of a's edge the
        // path leaves by.
        while (cameByEdge.containsKey(cur)) {
            middleEdges.add(cameByEdge.get(cur));
            middleExitNodes.add(cur);
            cur = cameFromNode.get(cur);
            if (middleEdges.size() > MAX_SEGMENTS) {
                return null;
            }
        }
        Collections.reverse(middleEdges);
        Collections.reverse(middleExitNodes);
        BlockPos exitA = cur;            // a-edge endpoint we leave from (one of ea.from/ea.to)
        BlockPos entryB = reached;       // b-edge endpoint we enter at (one of eb.from/eb.to)
        List<FinSpanSegment> segs = new ArrayList<>();
        // a-edge: from point a to whichever endpoint exitA is.
        double eaEndT = exitA.equals(ea.from()) ? 0.0 : 1.0;
        // Omitted when a already sits on the exit endpoint. That is always the case for anchor
        // hits at t 0 or 1, so anchor spans start with a middle edge.
        if (Math.abs(a.t() - eaEndT) > 1.0E-4) {
            // towardTo is true when leaving through ea.to, so t runs from a.t up to 1.
            segs.add(new FinSpanSegment(ea.from(), ea.to(), Math.min(a.t(), eaEndT), Math.max(a.t(), eaEndT), exitA.equals(ea.to())));
        }
        // Middle edges: full.
        for (int i = 0; i < middleEdges.size(); i++) {
            CoasterPathEdge e = middleEdges.get(i);
            segs.add(new FinSpanSegment(e.from(), e.to(), 0.0, 1.0, middleExitNodes.get(i).equals(e.to())));
        }
        // b-edge: from entryB to point b.
        double ebStartT = entryB.equals(eb.from()) ? 0.0 : 1.0;
        // Always added, even when b sits on entryB; in that case it is a zero-width segment.
        // towardTo is true when entering at eb.from, so t runs from 0 toward b.t.
        segs.add(new FinSpanSegment(eb.from(), eb.to(), Math.min(ebStartT, b.t()), Math.max(ebStartT, b.t()), entryB.equals(eb.from())));
        return segs;
    }

    // ============================ build the SpanPath ================================

    /**
     * Build a resolved {@link CoasterPathGraphSpans.SpanPath} from the anchor node to {@code end},
     * resolving the segments to current graph edges and summing the total arc length.
     */
    public static CoasterPathGraphSpans.SpanPath buildSpanPathFromAnchor(Level level, BlockPos anchorPos,
                                                                          CoasterPathTrackFrame.GraphHit end, float partialTick) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null) return null;
        List<FinSpanSegment> span = buildSpanFromAnchor(graph, anchorPos, end);
        return spanPathFromSegments(level, graph, span, partialTick);
    }

    /** Build a resolved {@link CoasterPathGraphSpans.SpanPath} between two already-picked hits. */
    public static CoasterPathGraphSpans.SpanPath buildSpanPathBetween(Level level, CoasterPathTrackFrame.GraphHit a,
                                                                       CoasterPathTrackFrame.GraphHit b, float partialTick) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null || a == null || b == null) return null;
        return spanPathFromSegments(level, graph, buildSpanBetween(graph, a, b), partialTick);
    }

    /**
     * Resolve a {@link FinSpanSegment} list to a {@link CoasterPathGraphSpans.SpanPath} using the
     * level's current graph.
     */
    public static CoasterPathGraphSpans.SpanPath spanPathFromSegments(Level level, List<FinSpanSegment> span, float partialTick) {
        return spanPathFromSegments(level, CoasterPathGraphLookup.get(level), span, partialTick);
    }

    /**
     * Resolve a span list like {@link #spanPathFromSegments} and orient the result so it starts at
     * the end nearest {@code controller} (see {@link #pinPathTo}).
     */
    public static CoasterPathGraphSpans.SpanPath spanPathPinnedTo(Level level, List<FinSpanSegment> span,
                                                                   BlockPos controller, float partialTick) {
        return pinPathTo(spanPathFromSegments(level, span, partialTick), span, controller);
    }

    /**
     * Reorient an already-resolved path so it starts at the end nearest {@code controller}: if the
     * span's start node is clearly farther from the controller than its end node, the segment order
     * and each segment's direction are reversed. Otherwise the path is returned unchanged.
     */
    public static CoasterPathGraphSpans.SpanPath pinPathTo(CoasterPathGraphSpans.SpanPath path, List<FinSpanSegment> span, BlockPos controller) {
        if (path == null || controller == null || path.totalLength() < 1.0E-4) return path;
        Vec3 anchor = Vec3.atCenterOf(controller);
        if (span == null || span.isEmpty()) return path;
        // Uses the same chaining as spanPathFromSegments, so first and last here match the
        // resolved path's order.
        List<FinSpanSegment> ordered = chainSegments(span);
        FinSpanSegment first = ordered.get(0);
        FinSpanSegment last = ordered.get(ordered.size() - 1);
        // The node the span enters by is from when the segment runs from→to; for the last segment
        // it is the reverse.
        BlockPos startNode = first.towardTo() ? first.from() : first.to();
        BlockPos endNode = last.towardTo() ? last.to() : last.from();
        double ds = Vec3.atCenterOf(startNode).distanceToSqr(anchor);
        double de = Vec3.atCenterOf(endNode).distanceToSqr(anchor);
        // Only reverse when the start is farther by more than 4 in squared distance.
        if (ds <= de + 4.0) return path;
        List<CoasterPathGraphSpans.PathSegment> segs = path.segments();
        List<CoasterPathGraphSpans.PathSegment> rev = new ArrayList<>(segs.size());
        for (int i = segs.size() - 1; i >= 0; i--) {
            CoasterPathGraphSpans.PathSegment s = segs.get(i);
            // Swapping tStart and tEnd reverses travel on each edge; the total length is
            // unaffected.
            rev.add(new CoasterPathGraphSpans.PathSegment(s.edge(), s.tEnd(), s.tStart()));
        }
        return new CoasterPathGraphSpans.SpanPath(rev, path.totalLength());
    }

    private static CoasterPathGraphSpans.SpanPath spanPathFromSegments(Level level, CoasterPathGraph graph,
                                                                        List<FinSpanSegment> span, float partialTick) {
        if (graph == null || span == null || span.isEmpty()) return null;
        // Chain the segments into traversal order first, since the list may be unordered.
        span = chainSegments(span);
        List<CoasterPathGraphSpans.PathSegment> segments = new ArrayList<>(span.size());
        double total = 0.0;
        for (FinSpanSegment s : span) {
            // Try the saved direction first, then the flipped one; if both miss, the span can't be resolved.
            CoasterPathEdge exact = findEdge(graph, s.from(), s.to());
            // A graph can store the edge the other way round; either orientation is accepted.
            CoasterPathEdge edge = exact != null ? exact : findEdge(graph, s.to(), s.from());
            // One missing edge makes the whole span unresolvable.
            if (edge == null) return null;
            // Puts tLo and tHi into travel order for this segment.
            double tStartOrig = s.towardTo() ? s.tLo() : s.tHi();
            double tEndOrig = s.towardTo() ? s.tHi() : s.tLo();
            // When the resolved edge runs opposite the saved one, t values are mirrored. Example:
            // 0.2→0.7 becomes 0.8→0.3.
            boolean reversed = s.reversedVs(edge);
            double tStart = reversed ? 1.0 - tStartOrig : tStartOrig;
            double tEnd = reversed ? 1.0 - tEndOrig : tEndOrig;
            segments.add(new CoasterPathGraphSpans.PathSegment(edge, tStart, tEnd));
            total += CoasterPathGraphSpans.arcLengthBetween(level, edge, tStart, tEnd, partialTick);
        }
        return new CoasterPathGraphSpans.SpanPath(segments, total);
    }

    /**
     * Reorder a span's segments into a connected traversal order by walking the adjacency of
     * segments that share a track node, starting from a segment with at most one neighbour. If the
     * span can't be walked into one chain, it is returned unchanged.
     */
    private static List<FinSpanSegment> chainSegments(List<FinSpanSegment> span) {
        // Single segments and lists already chained in order are returned as is.
        if (span.size() <= 1 || isChained(span)) return span;
        int n = span.size();
        List<List<Integer>> adj = new ArrayList<>(n);
        for (int i = 0; i < n; i++) adj.add(new ArrayList<>());
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (shareNode(span.get(i), span.get(j))) {
                    adj.get(i).add(j);
                    adj.get(j).add(i);
                }
            }
        }
        int start = 0;
        for (int i = 0; i < n; i++) {
            // Begins at the first segment with at most one neighbour, which is a chain end. In a
            // loop, where none has, the walk starts at index 0.
            if (adj.get(i).size() <= 1) { start = i; break; }
        }
        if (adj.get(0).size() <= 1) start = 0;
        boolean[] used = new boolean[n];
        List<FinSpanSegment> out = new ArrayList<>(n);
        int cur = start;
        int prev = -1;
        for (int step = 0; step < n; step++) {
            out.add(span.get(cur));
            used[cur] = true;
            int next = -1;
            for (int nb : adj.get(cur)) {
                // Takes the first unused neighbour. At a branch, segments on the other side are
                // never reached, so out is short and the original list is returned.
                if (nb != prev && !used[nb]) { next = nb; break; }
            }
            if (next < 0) break;
            prev = cur;
            cur = next;
        }
        return out.size() == n ? out : span;
    }

    private static boolean isChained(List<FinSpanSegment> span) {
        for (int i = 0; i < span.size() - 1; i++) {
            if (!shareNode(span.get(i), span.get(i + 1))) return false;
        }
        return true;
    }

    private static boolean shareNode(FinSpanSegment a, FinSpanSegment b) {
        // Any shared endpoint counts; t ranges and direction are ignored.
        return a.from().equals(b.from()) || a.from().equals(b.to())
                || a.to().equals(b.from()) || a.to().equals(b.to());
    }

    /**
     * Directed match only; callers try both orientations.
     */
    private static CoasterPathEdge findEdge(CoasterPathGraph graph, BlockPos from, BlockPos to) {
        for (CoasterPathEdge edge : graph.edges()) {
            if (edge.from().equals(from) && edge.to().equals(to)) {
                return edge;
            }
        }
        return null;
    }

    private static boolean sameEdge(CoasterPathEdge a, CoasterPathEdge b) {
        return (a.from().equals(b.from()) && a.to().equals(b.to())) || (a.from().equals(b.to()) && a.to().equals(b.from()));
    }

    private static void msg(ServerPlayer player, String key) {
        // The true argument shows the message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable("message.coasterfins.span." + key), true);
    }
}
