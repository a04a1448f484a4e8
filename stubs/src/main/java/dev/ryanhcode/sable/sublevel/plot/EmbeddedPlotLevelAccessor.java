// Stand-in for dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block access inside one plot. Positions are relative to the plot's centre block (BlockPos.ZERO = centre);
 * positions already on the plot grid are taken as they are (callers use both).
 */
public class EmbeddedPlotLevelAccessor {
    private final LevelPlot plot;

    public EmbeddedPlotLevelAccessor(LevelPlot plot) {
        this.plot = plot;
    }

    public BlockPos toLevelPos(BlockPos pos) {
        return LevelPlot.inGrid(pos) ? pos : plot.getCenterBlock().offset(pos.getX(), pos.getY(), pos.getZ());
    }

    public BlockState getBlockState(BlockPos pos) {
        return plot.getLevel().getBlockState(toLevelPos(pos));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return plot.getLevel().getBlockEntity(toLevelPos(pos));
    }

    /** Stand-in: sets a block of the body and grows the plot bounds. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockPos at = toLevelPos(pos);
        plot.getLevel().setBlock(at, state, 3);
        if (!state.isAir()) plot.expandTo(at);
    }
}
