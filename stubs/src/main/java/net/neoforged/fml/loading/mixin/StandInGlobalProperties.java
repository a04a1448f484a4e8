// Stand-in for the loader's blackboard of global properties (NeoForge FML): plain, written from Mixin's IGlobalPropertyService.
package net.neoforged.fml.loading.mixin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/** Mixin keeps its global state (initialised flag, configs, ...) here: one map per JVM. */
public class StandInGlobalProperties implements IGlobalPropertyService {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    record Key(String name) implements IPropertyKey {
    }

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) { return (T) VALUES.get(((Key) key).name()); }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        if (value == null) VALUES.remove(((Key) key).name());
        else VALUES.put(((Key) key).name(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) VALUES.getOrDefault(((Key) key).name(), defaultValue); }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object v = VALUES.get(((Key) key).name());
        return v != null ? v.toString() : defaultValue;
    }
}
