// Stand-in for dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual (Flywheel): plain, written from the mod's calls.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Base visual of one block entity; draws nothing here. */
public abstract class AbstractBlockEntityVisual<T extends BlockEntity> implements BlockEntityVisual<T> {
    public AbstractBlockEntityVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
    }

    @Override
    public void beginFrame(float partialTick) {}

    @Override
    public void delete() {}
}
