package dev.garbetra.coasterfins.logic;

import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.world.level.Level;

/** Checks for a "loose" chain-lift span on a coaster anchor. */
public final class LooseChain {

    private LooseChain() {
    }

    /**
     * Whether the chain launch span is loose: it exists and the anchor receives a
     * redstone signal from any neighbour.
     */
    public static boolean isLoose(CoasterAnchorpointBlockEntity anchor) {
        if (anchor == null || anchor.isRemoved() || !anchor.hasChainLiftSpan()) {
            return false;
        }
        Level level = anchor.getLevel();
        // Any signal from 1 to 15 on any side counts. A block entity with no level reads as not
        // loose.
        return level != null && level.getBestNeighborSignal(anchor.getBlockPos()) > 0;
    }
}
