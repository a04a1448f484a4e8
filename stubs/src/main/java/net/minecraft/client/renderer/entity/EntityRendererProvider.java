// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        public Context() {}
    }
}
