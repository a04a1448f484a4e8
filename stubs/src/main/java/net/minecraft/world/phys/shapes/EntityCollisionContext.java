// Stand-in for net.minecraft.world.phys.shapes.EntityCollisionContext (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final EntityCollisionContext EMPTY = new EntityCollisionContext(null);
    private final Entity entity;

    public EntityCollisionContext(Entity entity) { this.entity = entity; }
    /** The entity asking, or null for the empty context. */
    public Entity getEntity() { return entity; }
}
