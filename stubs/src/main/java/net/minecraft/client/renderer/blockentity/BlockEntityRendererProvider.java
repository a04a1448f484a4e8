// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is built with; the mod's renderers read nothing from it. */
    class Context {
        public Context() {}
    }
}
