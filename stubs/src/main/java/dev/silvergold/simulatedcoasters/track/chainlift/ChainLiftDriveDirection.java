// Stand-in for dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftDriveDirection (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.chainlift;

import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.SpanPath;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

/** Which way a chain lift drives along its span. */
public final class ChainLiftDriveDirection {
    private ChainLiftDriveDirection() {
    }

    /** Unit direction from the span's start to its end (render space), or null for a degenerate span. */
    public static Vec3 spanTraversalDirection(ClientLevel level, SpanPath path, float partialTick) {
        if (path == null || path.segments().isEmpty()) return null;
        Vec3 a = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, 0, partialTick);
        Vec3 b = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, path.totalLength(), partialTick);
        if (a == null || b == null || a.distanceToSqr(b) < 1e-12) return null;
        return b.subtract(a).normalize();
    }

    /** Chain speed along the span (blocks/s, sign = direction): the shaft's rpm scaled so maxRpm gives maxBlocksPerSecond. */
    public static double signedChainBlocksPerSecond(CoasterAnchorpointBlockEntity anchor, SpanPath path, double partialTick, float maxRpm,
            double maxBlocksPerSecond) {
        if (anchor == null || path == null || maxRpm <= 0) return 0;
        double rpm = Math.max(-maxRpm, Math.min(maxRpm, anchor.getSpeed()));
        return rpm / maxRpm * maxBlocksPerSecond;
    }
}
