// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft): plain, written from the mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The game's static registries; REGISTRY holds each of them under its key's location. */
public final class BuiltInRegistries {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>((ResourceKey) ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
    /**
     * Minecraft's block and item registries are defaulted to air, so an unknown id gives air
     * there; these stub registries are plain and give null.
     */
    public static final MappedRegistry<Block> BLOCK = make(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = make(Registries.ITEM);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = make(Registries.MENU);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB);

    private static <T> MappedRegistry<T> make(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> r = new MappedRegistry<>(key);
        REGISTRY.register(key.location(), r);
        return r;
    }
}
