// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterTrackItem (Simulated Coasters): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

import net.minecraft.world.item.Item;

/** The coaster track item (held to place and edit track). */
public class CoasterTrackItem extends Item {
    public CoasterTrackItem(Properties properties) {
        super(properties);
    }
}
