// Stand-in for com.simibubi.create.content.kinetics.base.IRotate (Create): plain, written from the mod's calls.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** A block that takes part in rotation (shafts). */
public interface IRotate {
    boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face);
}
