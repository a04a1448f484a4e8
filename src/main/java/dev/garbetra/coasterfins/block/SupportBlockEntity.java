/*
 * Stateless block entity bound to the registered SUPPORT_BLOCK type, so each SupportBlock has an
 * entity; it is built from position and state alone.
 */
package dev.garbetra.coasterfins.block;

import dev.garbetra.coasterfins.registry.CFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SupportBlockEntity extends BlockEntity {

    public SupportBlockEntity(final BlockPos pos, final BlockState state) {
        super((BlockEntityType) CFBlockEntities.SUPPORT_BLOCK.get(), pos, state);
    }
}
