// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetBlock (Simulated Coasters): plain, written from the mod's calls.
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
}
