// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterTrackGauge (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

public final class CoasterTrackGauge {
    private CoasterTrackGauge() {
    }

    /** How far (blocks) from the anchor a player may be when the curve placement is sent. */
    public static int maxCoasterCurvePacketInteractionRangeBlocks() {
        return 24;
    }
}
