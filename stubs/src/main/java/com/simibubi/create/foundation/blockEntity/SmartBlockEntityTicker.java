// Stand-in for com.simibubi.create.foundation.blockEntity.SmartBlockEntityTicker (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

/** Ticks SmartBlockEntities (which initialize themselves on their first tick); ignores other block entities. */
public class SmartBlockEntityTicker<T extends BlockEntity> implements BlockEntityTicker<T> {
    @Override
    public void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        if (blockEntity instanceof SmartBlockEntity sbe) sbe.tick();
    }
}
