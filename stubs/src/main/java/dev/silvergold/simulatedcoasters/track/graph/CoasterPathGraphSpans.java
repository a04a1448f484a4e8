// Stand-in for dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.graph;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.List;

/** Ordered chains of edge pieces and arc-length sampling along them (arc lengths in world blocks). */
public final class CoasterPathGraphSpans {
    private static final int STEPS = 64;

    private CoasterPathGraphSpans() {
    }

    /** A piece of an edge from tStart to tEnd (tStart > tEnd = travelled backwards). */
    public record PathSegment(CoasterPathEdge edge, double tStart, double tEnd) {
    }

    public record SpanPath(List<PathSegment> segments, double totalLength) {
    }

    private static int steps(double t0, double t1) {
        return Math.max(2, (int) Math.ceil(STEPS * Math.abs(t1 - t0)));
    }

    public static double arcLengthBetween(Level level, CoasterPathEdge edge, double t0, double t1, double partialTick) {
        int n = steps(t0, t1);
        double len = 0;
        Vec3 prev = CoasterPathGraphManager.sampleEdgePosition(level, edge, t0);
        for (int i = 1; i <= n; i++) {
            Vec3 p = CoasterPathGraphManager.sampleEdgePosition(level, edge, t0 + (t1 - t0) * i / n);
            len += p.distanceTo(prev);
            prev = p;
        }
        return len;
    }

    public static Vec3 samplePositionAtArcLength(Level level, SpanPath path, double arc, double partialTick) {
        CoasterPathTrackFrame.GraphHit hit = sampleGraphHitAtArcLength(level, path, arc, partialTick);
        return hit == null ? null : hit.point();
    }

    /** Edge, t and point at arc length {@code arc} from the path start (clamped to the path), or null. */
    public static CoasterPathTrackFrame.GraphHit sampleGraphHitAtArcLength(Level level, SpanPath path, double arc,
            double partialTick) {
        if (path == null || path.segments() == null || path.segments().isEmpty() || !Double.isFinite(arc)) return null;
        double acc = 0;
        arc = Math.max(0, arc);
        PathSegment last = null;
        for (PathSegment seg : path.segments()) {
            last = seg;
            double t0 = seg.tStart(), t1 = seg.tEnd();
            int n = steps(t0, t1);
            Vec3 prev = CoasterPathGraphManager.sampleEdgePosition(level, seg.edge(), t0);
            for (int i = 1; i <= n; i++) {
                double ta = t0 + (t1 - t0) * (i - 1) / n, tb = t0 + (t1 - t0) * i / n;
                Vec3 p = CoasterPathGraphManager.sampleEdgePosition(level, seg.edge(), tb);
                double d = p.distanceTo(prev);
                if (acc + d >= arc) {
                    double t = d < 1e-12 ? ta : ta + (tb - ta) * (arc - acc) / d;
                    return new CoasterPathTrackFrame.GraphHit(
                            CoasterPathGraphManager.sampleEdgePosition(level, seg.edge(), t), seg.edge(), t);
                }
                acc += d;
                prev = p;
            }
        }
        return new CoasterPathTrackFrame.GraphHit(
                CoasterPathGraphManager.sampleEdgePosition(level, last.edge(), last.tEnd()), last.edge(), last.tEnd());
    }
}
