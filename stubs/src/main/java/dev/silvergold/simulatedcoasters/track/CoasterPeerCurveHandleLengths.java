// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterPeerCurveHandleLengths (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import net.minecraft.world.level.Level;

public final class CoasterPeerCurveHandleLengths {
    private CoasterPeerCurveHandleLengths() {
    }

    /** Current handle length at an end (0 = the curve's first anchor). */
    public static double getLengthAtEndpoint(BezierConnection curve, int endpointIndex) {
        return curve == null ? 0 : curve.axes.get(endpointIndex == 0).length();
    }

    /** Longest allowed handle: the chord between the two anchors. */
    public static double maxHandleLengthForEdge(Level level, BezierConnection curve) {
        return curve == null ? 0 : curve.starts.getFirst().distanceTo(curve.starts.getSecond());
    }
}
