// Stand-in for net.minecraft.world.item.component.CustomData (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** An immutable compound tag stored on a stack. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }
    public CompoundTag copyTag() { return tag.copy(); }
    public boolean isEmpty() { return tag.isEmpty(); }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag t = tag.copy();
        updater.accept(t);
        return new CustomData(t);
    }

    /** Applies the change to a copy of the stack's tag; an empty result removes the component. */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData next = stack.getOrDefault(type, EMPTY).update(updater);
        if (next.isEmpty()) stack.remove(type); else stack.set(type, next);
    }

    @Override public boolean equals(Object o) { return o instanceof CustomData c && tag.equals(c.tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
