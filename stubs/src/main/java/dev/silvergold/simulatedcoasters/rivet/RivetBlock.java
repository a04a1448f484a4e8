// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetBlock (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The single block of a rivet sub-level; FACING = the host face it is attached to. */
public class RivetBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public RivetBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RivetBlockEntity(SimulatedCoasters.RIVET_BE.get(), pos, state);
    }

    /** A 6x6 plate 3 px thick, lying on the host face it is attached to. */
    public static VoxelShape shapeForFacing(Direction facing) {
        double a = 5 / 16.0, b = 11 / 16.0, t = 3 / 16.0;
        return switch (facing) {
            case UP -> Shapes.box(a, 0, a, b, t, b);
            case DOWN -> Shapes.box(a, 1 - t, a, b, 1, b);
            case NORTH -> Shapes.box(a, a, 1 - t, b, b, 1);
            case SOUTH -> Shapes.box(a, a, 0, b, b, t);
            case WEST -> Shapes.box(1 - t, a, a, 1, b, b);
            case EAST -> Shapes.box(0, a, a, t, b, b);
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeForFacing(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeForFacing(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shapeForFacing(state.getValue(FACING));
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(SimulatedCoasters.RIVET.get());
    }
}
