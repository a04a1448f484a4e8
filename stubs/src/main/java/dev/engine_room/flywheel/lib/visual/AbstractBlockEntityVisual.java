// Stand-in for dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual (Flywheel): plain, written from the mod's calls.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Base visual: keeps its context, block entity, position and state; counts frames until deleted. */
public abstract class AbstractBlockEntityVisual<T extends BlockEntity> implements BlockEntityVisual<T> {
    protected final VisualizationContext visualizationContext;
    protected final T blockEntity;
    protected final BlockPos pos;
    protected final BlockState blockState;
    protected int frames;
    protected boolean deleted;

    public AbstractBlockEntityVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
        this.visualizationContext = ctx;
        this.blockEntity = blockEntity;
        this.pos = blockEntity.getBlockPos();
        this.blockState = blockEntity.getBlockState();
    }

    @Override
    public void beginFrame(float partialTick) { frames++; }

    @Override
    public void delete() { deleted = true; }

}
