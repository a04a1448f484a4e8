// Stand-in for net.minecraft.core.RegistryAccess (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};

    /** The built-in registry under that key (the stand-in has no data-driven registries). */
    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = BuiltInRegistries.REGISTRY.get(key.location());
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) r;
    }
}
