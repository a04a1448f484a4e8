// Stand-in for com.simibubi.create.content.equipment.wrench.IWrenchable (Create): plain, written from the mod's calls.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A block the wrench acts on: a click turns it about the clicked face's axis, a sneak-click picks it up. */
public interface IWrenchable {
    SoundEvent WRENCH_ROTATE = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", "wrench_rotate"));
    SoundEvent WRENCH_REMOVE = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", "wrench_remove"));

    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (rotated == state) return InteractionResult.PASS;
        if (!level.isClientSide) {
            level.setBlock(pos, rotated, 3);
            playRotateSound(level, pos);
        }
        return InteractionResult.SUCCESS;
    }

    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (!level.isClientSide) {
            // This stub adds only the block's own item and fires no break event, unlike Create,
            // which gives the player the block's loot drops.
            if (player != null && !player.isCreative()) player.getInventory().add(new ItemStack(state.getBlock().asItem()));
            level.removeBlock(pos, false);
            level.playSound(null, pos, WRENCH_REMOVE, SoundSource.BLOCKS, 1, .6f);
        }
        return InteractionResult.SUCCESS;
    }

    /** The state turned 90 degrees about the clicked face's axis (FACING), or about Y (HORIZONTAL_FACING). */
    default BlockState getRotatedBlockState(BlockState state, Direction targetedFace) {
        // Only FACING and HORIZONTAL_FACING turn here, so a state with just an AXIS property comes
        // back unchanged and onWrenched passes; Create also turns AXIS blocks.
        Direction.Axis axis = targetedFace.getAxis();
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.setValue(BlockStateProperties.FACING, state.getValue(BlockStateProperties.FACING).getClockWise(axis));
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && axis == Direction.Axis.Y) {
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise());
        }
        return state;
    }

    static void playRotateSound(Level level, BlockPos pos) {
        level.playSound(null, pos, WRENCH_ROTATE, SoundSource.BLOCKS, 1, 1);
    }
}
