package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.block.StationBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/**
 * Registered coaster station block entities, kept per {@link Level}. Levels are held weakly, and a
 * level's entry is dropped once its last station is removed.
 */
public final class StationRegistry {
    private static final Map<Level, Set<StationBlockEntity>> BY_LEVEL = new WeakHashMap<>();

    private StationRegistry() {
    }

    /**
     * A null level is ignored, so a block entity added with one is never listed.
     */
    public static synchronized void add(Level level, StationBlockEntity be) {
        if (level == null) {
            return;
        }
        // The set compares by identity, so two block entities that are equal() are still stored
        // separately, and remove() only drops the same instance.
        BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
    }

    public static synchronized void remove(Level level, StationBlockEntity be) {
        if (level == null) {
            return;
        }
        Set<StationBlockEntity> set = BY_LEVEL.get(level);
        if (set != null) {
            set.remove(be);
            if (set.isEmpty()) {
                // The empty set is dropped, so the map never keeps a level that has no stations;
                // snapshot then returns an empty list.
                BY_LEVEL.remove(level);
            }
        }
    }

    /** Snapshot of the level's station block entities (empty when none) - safe to iterate. */
    public static synchronized List<StationBlockEntity> snapshot(Level level) {
        Set<StationBlockEntity> set = BY_LEVEL.get(level);
        // The copy is made under the lock, so callers can iterate it while add or remove run on
        // other threads.
        return set == null ? List.of() : new ArrayList<>(set);
    }
}
