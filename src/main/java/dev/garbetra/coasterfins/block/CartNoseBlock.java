package dev.garbetra.coasterfins.block;

import dev.garbetra.coasterfins.logic.CladdingShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Cart nose cladding (toutatis_front) and base of the cladding carts. Faces the way its placer
 * looked; its shapes follow the cladding model. Painting is done by the Cart Painter's own use on
 * the block entity, so the block adds no use of its own.
 *
 * <p>Not an IBE: the subclasses implement IBE for their own block entity types.
 */
public class CartNoseBlock extends Block implements EntityBlock {

    /** HORIZONTAL_FACING itself, because CladdingShapes rotates the shapes by that property. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CartNoseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The cladding faces the way the placing player looks, so a rider looks the same way. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CartNoseBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CladdingShapes.of(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CladdingShapes.of(state);
    }
}
