// Stand-in for net.minecraft.world.phys.EntityHitResult (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 loc) { super(loc); this.entity = entity; }
    public Entity getEntity() { return entity; }
    @Override public Type getType() { return Type.ENTITY; }
}
