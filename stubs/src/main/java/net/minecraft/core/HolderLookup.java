// Stand-in for net.minecraft.core.HolderLookup (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Handed through saving and loading; the stand-in's lookups are the built-in registries. */
    interface Provider {
    }
}
