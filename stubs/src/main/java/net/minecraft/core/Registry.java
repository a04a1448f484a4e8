// Stand-in for net.minecraft.core.Registry (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The value registered under id, or null. */
    T get(ResourceLocation id);
    /** The id of a registered value, or null. */
    ResourceLocation getKey(T value);
    boolean containsKey(ResourceLocation id);
    Set<ResourceLocation> keySet();
}
