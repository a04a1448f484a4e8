/*
 * Tracks drive-tire behaviours per Level. Unlike the other registries, its snapshot also prunes
 * stale entries before copying, so a read changes the stored set.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/** Live registry of every DriveTiresBehaviour per level. */
public final class DriveTiresRegistry {

    private static final Map<Level, Set<DriveTiresBehaviour>> BY_LEVEL = new WeakHashMap<>();

    private DriveTiresRegistry() {}

    public static synchronized void add(Level level, DriveTiresBehaviour be) {
        if (level == null) return;
        // Entries are compared by reference, so re-adding a behaviour keeps a single entry.
        BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
    }

    public static synchronized void remove(Level level, DriveTiresBehaviour be) {
        if (level == null) return;
        Set<DriveTiresBehaviour> set = BY_LEVEL.get(level);
        if (set != null) {
            set.remove(be);
            if (set.isEmpty()) BY_LEVEL.remove(level);
        }
    }

    public static synchronized List<DriveTiresBehaviour> snapshot(Level level) {
        Set<DriveTiresBehaviour> set = BY_LEVEL.get(level);
        if (set == null) return java.util.List.of();
        // Drops null entries, removed behaviours, and any behaviour whose world is set but differs
        // from this level. A behaviour that has no world yet is kept.
        set.removeIf(be -> be == null || be.isRemoved() || (be.getWorld() != null && be.getWorld() != level));
        // Only survivors of the prune are copied, and a fully pruned set yields an empty immutable
        // list.
        return set.isEmpty() ? java.util.List.of() : new ArrayList<>(set);
    }
}
