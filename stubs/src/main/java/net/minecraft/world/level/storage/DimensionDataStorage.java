// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name, kept in memory; save() gives each dirty one's tag (what the game writes to disk). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> stored = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    /** The cached data, else loaded from what save() stored, else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && stored.containsKey(name)) {
            data = factory.deserializer().apply(stored.get(name), null);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Saves every dirty entry (and clears its flag); returns name -> saved tag. */
    public Map<String, CompoundTag> save(HolderLookup.Provider registries) {
        cache.forEach((name, data) -> {
            if (data.isDirty()) { stored.put(name, data.save(new CompoundTag(), registries)); data.setDirty(false); }
        });
        return stored;
    }

}
