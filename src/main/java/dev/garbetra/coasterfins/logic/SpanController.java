/*
 * Sets out what callers read from a span controller: its span segments, redstone signal, raise
 * state and launch settings, with defaults for the settings a controller may lack.
 */
package dev.garbetra.coasterfins.logic;

import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Shared runtime contract for transverse-span controller block entities. */
public interface SpanController {
    boolean isRemoved();

    boolean hasSpan();

    int getSignal();

    void tickRaise(long gameTime);

    float raiseProgress(float partialTick);

    boolean isFullyRaised();

    /**
     * Force needs a positive signal and, when raise delay is on, a fully raised state; with the
     * default delay off, any signal is enough.
     */
    default boolean isForceActive() {
        return getSignal() > 0 && (!isRaiseDelayEnabled() || isFullyRaised());
    }

    default boolean isRaiseAnimationEnabled() {
        return false;
    }

    default boolean isRaiseDelayEnabled() {
        return false;
    }

    FinMode getMode();

    int getStrengthValue();

    List<FinSpanSegment> getSpanSegments();

    BlockPos controllerPos();

    default boolean isSoundEnabled() {
        return true;
    }

    default boolean areParticlesEnabled() {
        return true;
    }

    /**
     * Returns the first segment that accepts the hit's edge and t, so overlapping segments resolve
     * by list order; null when none match.
     */
    default FinSpanSegment matchingSegment(CoasterPathTrackFrame.GraphHit hit) {
        for (FinSpanSegment segment : getSpanSegments()) {
            if (segment.matches(hit.edge(), hit.t())) {
                return segment;
            }
        }
        return null;
    }
}
