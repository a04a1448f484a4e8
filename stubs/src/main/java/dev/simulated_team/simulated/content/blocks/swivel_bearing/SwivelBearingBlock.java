// Stand-in for dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A bearing (FACING = its turning face, shaft on the back) whose block entity servos to a target angle. */
public class SwivelBearingBlock extends DirectionalKineticBlock implements IBE<SwivelBearingBlockEntity> {
    private static BlockEntityType<SwivelBearingBlockEntity> type;

    public SwivelBearingBlock(Properties properties) {
        super(properties);
    }

    /** The shaft enters at the back. */
    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        return face == state.getValue(FACING).getOpposite();
    }

    @Override
    public Class<SwivelBearingBlockEntity> getBlockEntityClass() { return SwivelBearingBlockEntity.class; }

    /** Simulated's own bearing type (built on first use for the Simulated bearing block). */
    @Override
    public BlockEntityType<? extends SwivelBearingBlockEntity> getBlockEntityType() {
        synchronized (SwivelBearingBlock.class) {
            if (type == null) type = BlockEntityType.Builder.<SwivelBearingBlockEntity>of(
                    (pos, state) -> new SwivelBearingBlockEntity(type, pos, state), this).build(null);
        }
        return type;
    }
}
