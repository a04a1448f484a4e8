// Stand-in for net.minecraft.client.color.block.BlockColor (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A block's tint per tint index (0xAARRGGBB); level and pos are null outside a world. */
@FunctionalInterface
public interface BlockColor {
    int getColor(BlockState state, BlockGetter level, BlockPos pos, int tintIndex);
}
