// Stand-in for net.neoforged.neoforge.items.SlotItemHandler (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot backed by one slot of an item handler instead of a Container. */
public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int handlerIndex;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        // NeoForge gives the base Slot an empty zero-size SimpleContainer here, not null.
        super((Container) null, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.handlerIndex = index;
    }

    public IItemHandler getItemHandler() { return itemHandler; }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && itemHandler.isItemValid(handlerIndex, stack);
    }

    @Override
    public ItemStack getItem() { return itemHandler.getStackInSlot(handlerIndex); }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(handlerIndex, stack);
        setChanged();
    }

    @Override
    public void setChanged() {
    }

    /**
     * NeoForge also overrides getMaxStackSize(ItemStack) to ask the handler; this stub keeps
     * Slot's default.
     */
    @Override
    public int getMaxStackSize() { return itemHandler.getSlotLimit(handlerIndex); }

    @Override
    public boolean mayPickup(Player player) {
        return !itemHandler.extractItem(handlerIndex, 1, true).isEmpty();
    }

    @Override
    public ItemStack remove(int amount) {
        return itemHandler.extractItem(handlerIndex, amount, false);
    }
}
