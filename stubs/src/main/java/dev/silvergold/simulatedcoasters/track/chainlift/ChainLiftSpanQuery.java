// Stand-in for dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftSpanQuery (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.chainlift;

import java.util.List;

import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.PathSegment;
import net.minecraft.world.level.Level;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.SpanPath;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame.GraphHit;

/** Chain-lift spans and points on the graph. */
public final class ChainLiftSpanQuery {
    private ChainLiftSpanQuery() {
    }

    /** Whether the hit lies on one of the span's segments (same edge, t within the segment's range). */
    public static boolean graphHitOnSpan(SpanPath path, GraphHit hit) {
        if (path == null || hit == null || hit.edge() == null) return false;
        for (PathSegment s : path.segments()) {
            double lo = Math.min(s.tStart(), s.tEnd()), hi = Math.max(s.tStart(), s.tEnd());
            if (s.edge().equals(hit.edge()) && hit.t() >= lo - 1e-9 && hit.t() <= hi + 1e-9) return true;
        }
        return false;
    }

    /** A chain-lift span found at a point of the track: the driving anchor and its span. */
    public record ChainLiftSpanHit(CoasterAnchorpointBlockEntity anchor, SpanPath path) {
    }

    /** The span a chain-lift anchor drives: the track edge leaving it, end to end. */
    public static SpanPath spanOf(Level level, CoasterAnchorpointBlockEntity anchor, CoasterPathEdge edge) {
        return new SpanPath(List.of(new PathSegment(edge, 0, 1)), CoasterPathGraphSpans.arcLengthBetween(level, edge, 0, 1, 0));
    }

    /** The chain-lift span under the hit (its edge leaves an anchor with a drive shaft), or null. */
    public static ChainLiftSpanHit findAtGraphHit(Level level, GraphHit hit, double partialTick) {
        if (level == null || hit == null || hit.edge() == null) return null;
        if (!(level.getBlockEntity(hit.edge().from()) instanceof CoasterAnchorpointBlockEntity anchor) || !anchor.hasChainLiftShaft()) return null;
        SpanPath path = spanOf(level, anchor, hit.edge());
        return graphHitOnSpan(path, hit) ? new ChainLiftSpanHit(anchor, path) : null;
    }
}
