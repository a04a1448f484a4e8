// Stand-in for com.aesefficio.interiors.content.block.chair.DirectionalSeatBlock (Interiors): plain, written from the mod's calls.
package com.aesefficio.interiors.content.block.chair;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/** A coloured chair facing a horizontal direction; using it seats the player on a Create SeatEntity. */
public class DirectionalSeatBlock extends Block implements IWrenchable {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    protected final DyeColor color;

    public DirectionalSeatBlock(Properties properties, DyeColor color) {
        super(properties);
        this.color = color;
        registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    /** Faces the placing player. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Sneaking passes; an occupied seat passes; otherwise the player sits down (server side). */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (player.isShiftKeyDown()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(pos)))
            if (seat.isVehicle()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        sitDown(level, pos, player);
        return ItemInteractionResult.SUCCESS;
    }

    public static void sitDown(Level level, BlockPos pos, Player player) {
        SeatEntity seat = new SeatEntity(level);
        seat.setPos(pos.getX() + .5, pos.getY() + .3, pos.getZ() + .5);
        level.addFreshEntity(seat);
        player.startRiding(seat, true);
    }

}
