// Stand-in for net.neoforged.neoforge.items.IItemHandlerModifiable (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
