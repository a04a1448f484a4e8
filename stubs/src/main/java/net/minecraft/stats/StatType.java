// Stand-in for net.minecraft.stats.StatType (Minecraft): plain, written from the mod's calls.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** One stat per value (for example per item), made on first use. */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> map = new IdentityHashMap<>();

    public StatType(String name) { this.name = name; }

    public Stat<T> get(T value) { return map.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    @Override public String toString() { return name; }
}
