// Stand-in for net.minecraft.world.entity.EntityType (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in: a type is its factory and its box size (width x height). */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6f, 1.8f);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, 0.25f, 0.25f);

    @Nullable private final EntityFactory<T> factory;
    private final float width, height;

    public EntityType(@Nullable EntityFactory<T> factory, float width, float height) { this.factory = factory; this.width = width; this.height = height; }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    @Nullable public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
}
