/*
 * Tracks sensor block entities per Level the same way the seat registry does. add and remove
 * update a per-level set under the class lock, and snapshot hands out a copy.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/** Live registry of every CoasterSensorBlockEntity per level. WeakHashMap keyed by Level. */
public final class CoasterSensorRegistry {

    private static final Map<Level, Set<CoasterSensorBlockEntity>> BY_LEVEL = new WeakHashMap<>();

    private CoasterSensorRegistry() {}

    public static synchronized void add(Level level, CoasterSensorBlockEntity be) {
        if (level == null) return;
        // The set is created on first use and compares sensors by identity, not by equals.
        BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
    }

    public static synchronized void remove(Level level, CoasterSensorBlockEntity be) {
        if (level == null) return;
        Set<CoasterSensorBlockEntity> set = BY_LEVEL.get(level);
        if (set != null) {
            set.remove(be);
            if (set.isEmpty()) BY_LEVEL.remove(level);
        }
    }

    public static synchronized List<CoasterSensorBlockEntity> snapshot(Level level) {
        Set<CoasterSensorBlockEntity> set = BY_LEVEL.get(level);
        // The fresh list lets callers iterate while sensors are added or removed. A level that was
        // never registered yields an empty immutable list.
        return set == null ? List.of() : new ArrayList<>(set);
    }
}
