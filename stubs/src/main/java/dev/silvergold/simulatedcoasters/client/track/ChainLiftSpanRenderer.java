// Stand-in for dev.silvergold.simulatedcoasters.client.track.ChainLiftSpanRenderer (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.client.track;

import net.minecraft.world.level.Level;

/** Draws chain-lift chains along their spans; the links scroll with the chain's speed. */
public final class ChainLiftSpanRenderer {
    /** Length of one chain link in blocks. */
    public static final double LINK_LENGTH = 0.5;

    private ChainLiftSpanRenderer() {
    }

    /** The links' scroll phase in [0, 1) for a chain moving at this signed speed (blocks per second). */
    public static float scrollPhase(double signedBlocksPerSecond, Level level, float partialTick) {
        double travelled = signedBlocksPerSecond * (level.getGameTime() + partialTick) / 20.0 / LINK_LENGTH;
        return (float) (travelled - Math.floor(travelled));
    }
}
