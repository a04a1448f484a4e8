// Stand-in for dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters;

import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The add-on's block entity types (the same entries SimulatedCoasters registers). */
public final class SimulatedCoastersBlocks {
    public static final SimulatedCoasters.Entry<BlockEntityType<RivetBlockEntity>> RIVET_BE = SimulatedCoasters.RIVET_BE;

    private SimulatedCoastersBlocks() {
    }
}
