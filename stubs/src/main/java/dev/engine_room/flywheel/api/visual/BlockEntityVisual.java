// Stand-in for dev.engine_room.flywheel.api.visual.BlockEntityVisual (Flywheel): plain, written from the mod's calls.
package dev.engine_room.flywheel.api.visual;

import net.minecraft.world.level.block.entity.BlockEntity;

/** An instanced visual of one block entity: updated each frame, deleted when the block entity goes. */
public interface BlockEntityVisual<T extends BlockEntity> {
    void beginFrame(float partialTick);

    void delete();
}
