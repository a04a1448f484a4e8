/*
 * Tests FinSpanSelection building lists of FinSpanSegment between two picked track points and
 * between two anchors. It also tests FinSpanSegment.matches on an edge stored against a segment's
 * direction. Picks come from hit(), the nearest graph hit to a point on the x line through the
 * track. Edges are added to Track.graph and removed at the end of each test that uses the graph.
 */
package dev.garbetra.coasterfins.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Span building between two picked track points (FinSpanSelection.buildSpanBetween), as stations and sensors use it, and between two anchors; a span segment matching the live track. */
class FinSpanSelectionTest {

    @Test
    void aSpanAcrossAnEdgeStoredBackwardsCoversExactlyTheTrackBetweenThePicksAndPointsFromFirstToSecond() {
        BlockPos pos = Host.freshPos();
        // A → B, then C → B: the second edge is stored against the direction of travel.
        CoasterPathEdge ab = Track.straight(pos.offset(-8, 1, 0), pos.offset(0, 1, 0));
        // C → B runs toward -x, while travel from the first pick to the second runs toward +x.
        CoasterPathEdge cb = Track.straight(pos.offset(8, 1, 0), pos.offset(0, 1, 0));
        // The picks lie at dx -4 on edge ab and dx 4 on edge cb.
        List<FinSpanSegment> span = FinSpanSelection.buildSpanBetween(Track.graph(), hit(pos, -4), hit(pos, 4));
        assertNotNull(span);

        // Only the samples strictly between the picks count as covered: -3.5 through 3.5 on both
        // edges, with ±4.5 and ±6 left out.
        for (double dx : new double[] {-6, -4.5, -3.5, -1, 0.5, 2, 3.5, 4.5, 6}) {
            CoasterPathTrackFrame.GraphHit h = hit(pos, dx);
            FinSpanSegment seg = span.stream().filter(s -> s.matches(h.edge(), h.t())).findFirst().orElse(null);
            assertEquals(Math.abs(dx) < 4, seg != null, "covered at dx " + dx);
            if (seg != null) {
                Vec3 dir = seg.worldTangentTowardEnd(Host.level(), h.edge(), h.t());
                // An x of 1 points toward the pick at +4 on both edges, even on cb, which is
                // stored pointing the other way.
                assertEquals(1.0, dir.x, 1e-6, "toward the second pick at dx " + dx);
            }
        }
        // Reversed picks give the same stretch pointing the other way; picks on one spot give no span.
        List<FinSpanSegment> back = FinSpanSelection.buildSpanBetween(Track.graph(), hit(pos, 4), hit(pos, -4));
        // dx -2 lies on edge ab, inside the reversed span.
        CoasterPathTrackFrame.GraphHit mid = hit(pos, -2);
        FinSpanSegment seg = back.stream().filter(s -> s.matches(mid.edge(), mid.t())).findFirst().orElseThrow();
        // With the picks swapped, the tangent points toward -x.
        assertEquals(-1.0, seg.worldTangentTowardEnd(Host.level(), mid.edge(), mid.t()).x, 1e-6);
        // Two picks on the same spot give null rather than an empty list.
        assertNull(FinSpanSelection.buildSpanBetween(Track.graph(), hit(pos, 2), hit(pos, 2)));

        Track.graph().removeEdge(ab);
        Track.graph().removeEdge(cb);
    }

    @Test
    void aSegmentOnAnEdgeLaidTheOtherWayMatchesOnlyItsOwnStretch() {
        BlockPos a = new BlockPos(0, 64, 0), b = new BlockPos(10, 64, 0);
        // The segment covers t 0.0 to 0.3 of edge a → b, the end near a.
        FinSpanSegment nearA = new FinSpanSegment(a, b, 0.0, 0.3, true);
        CoasterPathEdge ba = new CoasterPathEdge(b, a, new Vec3(7, 64.5, 0.5), new Vec3(4, 64.5, 0.5));
        // On an edge stored from b to a, t 0.9 lies near a and so inside the segment, while t 0.1
        // lies near b and outside it.
        assertTrue(nearA.matches(ba, 0.9), "beside a");
        assertFalse(nearA.matches(ba, 0.1), "beside b");
    }

    @Test
    void anchorsAFewDozenEdgesApartOnALongTrackStillGiveASpan() {
        BlockPos pos = Host.freshPos();
        List<CoasterPathEdge> chain = new ArrayList<>();
        // Eighty 2-block edges join into one straight line from x 0 to x 160 at y +1.
        for (int i = 0; i < 80; i++) chain.add(Track.straight(pos.offset(2 * i, 1, 0), pos.offset(2 * i + 2, 1, 0)));
        // Anchors at x 80 and x 150 are 70 blocks apart, which spans 35 of the 2-block edges,
        // matching the expected size.
        List<FinSpanSegment> span = FinSpanSelection.buildSpanBetweenAnchors(Track.graph(), pos.offset(80, 1, 0), pos.offset(150, 1, 0));
        assertNotNull(span);
        assertEquals(35, span.size());
        chain.forEach(Track.graph()::removeEdge);
    }

    private static CoasterPathTrackFrame.GraphHit hit(BlockPos pos, double dx) {
        // The point is dx blocks along x from the centre of the block above pos, the line the
        // first test's edges follow.
        Vec3 p = new Vec3(pos.getX() + 0.5 + dx, pos.getY() + 1.5, pos.getZ() + 0.5);
        // Only track within 1.0 of the point counts as a hit.
        return CoasterPathTrackFrame.nearestGraphHit(Host.level(), Track.graph(), p, 1.0);
    }
}
