/*
 * Keeps, for each level, the set of fin block entities registered with it, behind one class-wide
 * lock.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.block.CoasterFinBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/**
 * Tracks loaded fins per level. Weak-keyed by Level.
 */
public final class FinSpanRegistry {

    /**
     * The weak keys let a level be collected once nothing else refers to it. Each value is an
     * identity set, so membership goes by object reference and not by equals.
     */
    private static final Map<Level, Set<CoasterFinBlockEntity>> BY_LEVEL =
            new WeakHashMap<>();

    private FinSpanRegistry() {}

    public static synchronized void add(Level level, CoasterFinBlockEntity be) {
        if (level == null) return;
        BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
    }

    public static synchronized void remove(Level level, CoasterFinBlockEntity be) {
        if (level == null) return;
        Set<CoasterFinBlockEntity> set = BY_LEVEL.get(level);
        if (set == null) return;
        set.remove(be);
        // Empty sets are dropped, so a level with no fins has no entry.
        if (set.isEmpty()) BY_LEVEL.remove(level);
    }

    public static synchronized List<CoasterFinBlockEntity> snapshot(Level level) {
        Set<CoasterFinBlockEntity> set = BY_LEVEL.get(level);
        if (set == null) return List.of();
        // Returns a copy, so callers can iterate it outside the lock. When the level has no entry,
        // an immutable empty list is returned instead.
        return new ArrayList<>(set);
    }
}
