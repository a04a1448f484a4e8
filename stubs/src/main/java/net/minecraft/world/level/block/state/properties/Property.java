// Stand-in for net.minecraft.world.level.block.state.properties.Property (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    /** Values in state order; the first one is what the first (default) state holds. */
    public abstract List<T> getPossibleValues();
    public abstract String getName(T value);

    public Optional<T> getValue(String valueName) {
        for (T v : getPossibleValues()) if (getName(v).equals(valueName)) return Optional.of(v);
        return Optional.empty();
    }

    // Two properties with the same name, value class and values are the same property (as in the game).
    @Override public boolean equals(Object o) {
        return this == o || o instanceof Property<?> p && name.equals(p.name) && clazz == p.clazz
                && getPossibleValues().equals(p.getPossibleValues());
    }
    @Override public int hashCode() { return 31 * (31 * name.hashCode() + clazz.hashCode()) + getPossibleValues().hashCode(); }
    @Override public String toString() { return name + getPossibleValues(); }
}
