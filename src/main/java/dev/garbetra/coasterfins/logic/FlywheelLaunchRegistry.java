package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/**
 * Registry of {@link FlywheelLaunchBehaviour} instances per level, held in identity sets.
 * Weak-keyed by the level so an unloaded level drops its set.
 */
public final class FlywheelLaunchRegistry {
    /**
     * WeakHashMap is not thread-safe on its own; every access goes through the synchronized
     * methods, which lock on the class.
     */
    private static final Map<Level, Set<FlywheelLaunchBehaviour>> BY_LEVEL = new WeakHashMap<>();

    private FlywheelLaunchRegistry() {
    }

    public static synchronized void add(Level level, FlywheelLaunchBehaviour be) {
        if (level == null) return;
        // Identity set: behaviours match by reference only, and adding the same instance twice is
        // a no-op.
        BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
    }

    public static synchronized void remove(Level level, FlywheelLaunchBehaviour be) {
        if (level == null) return;
        Set<FlywheelLaunchBehaviour> set = BY_LEVEL.get(level);
        if (set != null) {
            set.remove(be);
            // Empty sets are dropped so the map holds only levels with registrations.
            if (set.isEmpty()) BY_LEVEL.remove(level);
        }
    }

    /**
     * Snapshot of the registered launches for {@code level}. Null entries, removed behaviours and
     * behaviours whose world is set to a different level are pruned from the registry first.
     */
    public static synchronized List<FlywheelLaunchBehaviour> snapshot(Level level) {
        Set<FlywheelLaunchBehaviour> set = BY_LEVEL.get(level);
        if (set == null) return List.of();
        // Pruning changes the registry itself. A behaviour whose world is still null is kept.
        set.removeIf(be -> be == null || be.isRemoved()
                || (be.getWorld() != null && be.getWorld() != level));
        // Returns a copy, so callers can iterate without holding the lock.
        return set.isEmpty() ? List.of() : new ArrayList<>(set);
    }
}
