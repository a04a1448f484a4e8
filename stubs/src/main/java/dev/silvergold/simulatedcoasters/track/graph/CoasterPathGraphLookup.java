// Stand-in for dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.graph;

import net.minecraft.world.level.Level;

public final class CoasterPathGraphLookup {
    private CoasterPathGraphLookup() {
    }

    /** The level's graph on either side, or null without a level. */
    public static CoasterPathGraph get(Level level) {
        return CoasterPathGraphManager.graphOf(level);
    }
}
