// Stand-in for dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlock (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.content.blocks.redstone_magnet;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A magnet block facing one of six directions; its block entity follows the redstone signal around it. */
public class RedstoneMagnetBlock extends Block implements IBE<RedstoneMagnetBlockEntity>, IWrenchable {
    private static BlockEntityType<RedstoneMagnetBlockEntity> type;

    public RedstoneMagnetBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public Class<RedstoneMagnetBlockEntity> getBlockEntityClass() { return RedstoneMagnetBlockEntity.class; }

    /** Simulated's own magnet type (built on first use for the Simulated magnet block). */
    @Override
    public BlockEntityType<? extends RedstoneMagnetBlockEntity> getBlockEntityType() {
        synchronized (RedstoneMagnetBlock.class) {
            if (type == null) type = BlockEntityType.Builder.<RedstoneMagnetBlockEntity>of(
                    (pos, state) -> new RedstoneMagnetBlockEntity(type, pos, state), this).build(null);
        }
        return type;
    }
}
