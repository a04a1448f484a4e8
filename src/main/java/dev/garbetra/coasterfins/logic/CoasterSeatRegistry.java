/*
 * Keeps a set of seat block entities for each Level, filled by add and emptied by remove. Callers
 * iterate over the copies that snapshot and snapshotAll return. Every method locks the class, so
 * registrations and snapshots on different threads never overlap.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/** Live registry of every CoasterSeatBlockEntity per level. */
public final class CoasterSeatRegistry {

    /**
     * Weak keys let an otherwise unreferenced Level drop out together with its set.
     */
    private static final Map<Level, Set<CoasterSeatBlockEntity>> BY_LEVEL = new WeakHashMap<>();

    private CoasterSeatRegistry() {}

    public static synchronized void add(Level level, CoasterSeatBlockEntity be) {
        if (level == null) return;
        // The set matches entities by reference, so adding the same entity twice keeps one entry.
        BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
    }

    public static synchronized void remove(Level level, CoasterSeatBlockEntity be) {
        if (level == null) return;
        Set<CoasterSeatBlockEntity> set = BY_LEVEL.get(level);
        if (set != null) {
            set.remove(be);
            // The emptied set is dropped so that a level with no seats has no entry.
            if (set.isEmpty()) BY_LEVEL.remove(level);
        }
    }

    public static synchronized List<CoasterSeatBlockEntity> snapshot(Level level) {
        Set<CoasterSeatBlockEntity> set = BY_LEVEL.get(level);
        return set == null ? List.of() : new ArrayList<>(set);
    }

    public static synchronized List<CoasterSeatBlockEntity> snapshotAll() {
        List<CoasterSeatBlockEntity> out = new ArrayList<>();
        // An entity registered under two levels appears once per level.
        for (Set<CoasterSeatBlockEntity> set : BY_LEVEL.values()) {
            out.addAll(set);
        }
        return out;
    }
}
