/*
 * Builds one straight edge per launch kind with that kind's span bound to it, plus an unrelated
 * edge that stays, then removes the kind edges, restores them for one 20-tick stretch and removes
 * them again. Spans must survive the first sweep that finds their edge missing after the gap and
 * be gone after the second. LaunchKindSwitch.detect on each edge's start anchor reports the bound
 * kind, or null once cleared.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.LaunchKind;
import dev.garbetra.coasterfins.logic.LaunchKindSwitch;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** TrackCleanupHandler clears an anchor's span once its track edge has been missing on two sweeps in a row (every 20 ticks). */
class TrackCleanupTest {

    @Test
    void spansOfEveryKindAreClearedAfterTheirTrackIsGoneForTwoSweepsButNotAfterAGap() {
        BlockPos pos = Host.freshPos();
        // This edge lies at z +12, away from the kind rows, and stays in the graph throughout.
        CoasterPathEdge keep = Track.straight(pos.offset(-10, 1, 12), pos.offset(10, 1, 12));
        List<CoasterPathEdge> edges = new ArrayList<>();
        for (LaunchKind kind : LaunchKind.values()) {
            // Each kind gets its own row, 3 blocks apart along z by ordinal: the first at z 0, the
            // next at -3, then -6.
            BlockPos a = pos.offset(-10, 1, -3 * kind.ordinal()), b = pos.offset(10, 1, -3 * kind.ordinal());
            edges.add(Track.straight(a, b));
            LaunchCreatorTest.bind(pos, a, b, FlywheelLaunchTest.creator(kind.key()));
            assertEquals(kind, LaunchKindSwitch.detect(Host.level(), a));
        }

        // A gap of one sweep is forgiven.
        edges.forEach(Track.graph()::removeEdge);
        Host.tick(20);
        // The edge is re-added with control points at a third and two thirds of the straight line;
        // centres at x -9.5 and 10.5 relative to pos give about -2.83 and 3.83.
        edges.forEach(e -> Track.graph().addEdge(e.from(), e.to(), control(e, 1), control(e, 2)));
        Host.tick(20);
        edges.forEach(Track.graph()::removeEdge);
        Host.tick(20);
        // One sweep has now found the edges missing, which is not enough to clear.
        for (CoasterPathEdge e : edges) assertNotNull(LaunchKindSwitch.detect(Host.level(), e.from()));
        Host.tick(20);
        for (CoasterPathEdge e : edges) assertNull(LaunchKindSwitch.detect(Host.level(), e.from()), "cleared at " + e);

        // Only the kept edge needs removing; the kind edges were already removed.
        Track.graph().removeEdge(keep);
    }

    private static Vec3 control(CoasterPathEdge e, int third) {
        return Vec3.atCenterOf(e.from()).lerp(Vec3.atCenterOf(e.to()), third / 3.0);
    }
}
