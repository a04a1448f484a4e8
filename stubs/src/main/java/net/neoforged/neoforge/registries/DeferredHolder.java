// Stand-in for net.neoforged.neoforge.registries.DeferredHolder (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry named before it exists; get() looks it up (once bound) in the registry of its key. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    /**
     * NeoForge's holder also implements Holder<R> and keeps a ResourceKey for the entry; this stub
     * keeps only the registry key and the id.
     */
    protected final ResourceKey<? extends Registry<R>> registryKey;
    protected final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(registryKey, id);
    }

    @Override
    public T get() {
        T v = bind();
        if (v == null) throw new NullPointerException("Trying to access unbound value: " + registryKey.location() + " / " + id);
        return v;
    }

    public T value() { return get(); }

    public ResourceLocation getId() { return id; }

    @SuppressWarnings("unchecked")
    private T bind() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryKey.location());
            if (registry != null && registry.containsKey(id)) value = (T) registry.get(id);
        }
        return value;
    }

    @Override
    public String toString() { return "DeferredHolder{" + registryKey.location() + " / " + id + "}"; }
}
