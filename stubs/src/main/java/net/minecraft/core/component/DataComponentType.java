// Stand-in for net.minecraft.core.component.DataComponentType (Minecraft): plain, written from the mod's calls.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

/** Stand-in: a component type is its id and how its value turns into / comes back from NBT (saves and packets). */
public final class DataComponentType<T> {
    private final String id;
    private final Function<T, Tag> toTag;
    private final Function<Tag, T> fromTag;

    public DataComponentType(String id, Function<T, Tag> toTag, Function<Tag, T> fromTag) { this.id = id; this.toTag = toTag; this.fromTag = fromTag; }

    public String id() { return id; }
    public Tag toTag(T value) { return toTag.apply(value); }
    public T fromTag(Tag tag) { return fromTag.apply(tag); }
    @Override public String toString() { return id; }
}
