// Stand-in for net.minecraft.world.Container (Minecraft): plain, written from the mod's calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack stack);

    default ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(amount);
        setChanged();
        return out;
    }
    default int getMaxStackSize() { return 99; }
    /**
     * An empty default here; Minecraft's Container leaves it abstract.
     */
    default void setChanged() {}
}
