package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/**
 * Tracks loaded {@link HydraulicLaunchBehaviour}s per level: weak on the level,
 * synchronized, identity set so two distinct controls are never treated as equal.
 */
public final class HydraulicLaunchRegistry {
	/**
	 * Weak keys let an unloaded level be collected without an explicit remove.
	 */
	private static final Map<Level, Set<HydraulicLaunchBehaviour>> BY_LEVEL = new WeakHashMap<>();

	private HydraulicLaunchRegistry() {
	}

	public static synchronized void add(Level level, HydraulicLaunchBehaviour be) {
		if (level == null) {
			return;
		}
		// The identity set keeps two controls distinct even if equals would match them.
		BY_LEVEL.computeIfAbsent(level, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
	}

	public static synchronized void remove(Level level, HydraulicLaunchBehaviour be) {
		if (level == null) {
			return;
		}
		Set<HydraulicLaunchBehaviour> set = BY_LEVEL.get(level);
		if (set != null) {
			set.remove(be);
			// Empty sets are dropped so the map holds only levels with controls.
			if (set.isEmpty()) {
				BY_LEVEL.remove(level);
			}
		}
	}

	/**
	 * Returns a safe snapshot of the level's loaded controls, pruning removed/mismatched ones.
	 */
	public static synchronized List<HydraulicLaunchBehaviour> snapshot(Level level) {
		Set<HydraulicLaunchBehaviour> set = BY_LEVEL.get(level);
		if (set == null) {
			return List.of();
		}
		// Prunes removed controls and controls now in another level. A control whose world is
		// still null is kept.
		set.removeIf(be -> be == null || be.isRemoved()
			|| (be.getWorld() != null && be.getWorld() != level));
		// Returns a copy, so callers can iterate outside the lock while add and remove go on.
		return set.isEmpty() ? List.of() : new ArrayList<>(set);
	}
}
