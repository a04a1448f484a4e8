package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/**
 * Per-level index of all loaded {@link AnchorSpanBehaviour} instances, keyed weakly by level
 * and holding behaviours by identity.
 */
public final class AnchorSpanRegistry {

    /**
     * Weak keys let a level's entry be collected once the level is unreachable, with no remove
     * call. WeakHashMap is not thread-safe, so every access goes through these synchronized
     * methods.
     */
    private static final Map<Level, Set<AnchorSpanBehaviour>> BY_LEVEL = new WeakHashMap<>();

    private AnchorSpanRegistry() {}

    public static synchronized void add(Level level, AnchorSpanBehaviour be) {
        if (level == null) return;
        // Identity set: two behaviours that are equal() are still both kept, and remove matches
        // only the same instance.
        BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
    }

    public static synchronized void remove(Level level, AnchorSpanBehaviour be) {
        if (level == null) return;
        Set<AnchorSpanBehaviour> set = BY_LEVEL.get(level);
        if (set != null) {
            set.remove(be);
            if (set.isEmpty()) BY_LEVEL.remove(level);
        }
    }

    /** Snapshot — caller iterates safely while the live set changes underneath. */
    public static synchronized List<AnchorSpanBehaviour> snapshot(Level level) {
        Set<AnchorSpanBehaviour> set = BY_LEVEL.get(level);
        return set == null ? List.of() : new ArrayList<>(set);
    }
}
