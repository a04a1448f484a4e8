// Stand-in for com.simibubi.create.foundation.gui.menu.GhostItemMenu (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * A menu over a content holder with "ghost" slots: clicking one with an item puts a copy (count 1) there without
 * taking it, clicking with an empty hand clears it; shift-clicking a player slot copies its item into the first
 * free ghost slot. The server commits the ghost inventory with saveData when the menu closes.
 */
public abstract class GhostItemMenu<T> extends AbstractContainerMenu {
    public Player player;
    public Inventory playerInventory;
    public T contentHolder;
    public ItemStackHandler ghostInventory;

    /** Client side: the holder is resolved from the extra data the server wrote. */
    protected GhostItemMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id);
        init(inv, createOnClient(extraData));
    }

    /** Server side. */
    protected GhostItemMenu(MenuType<?> type, int id, Inventory inv, T contentHolder) {
        super(type, id);
        init(inv, contentHolder);
    }

    private void init(Inventory inv, T holder) {
        this.playerInventory = inv;
        this.player = inv.player;
        this.contentHolder = holder;
        this.ghostInventory = createGhostInventory();
        addSlots();
        broadcastChanges();
    }

    protected abstract T createOnClient(RegistryFriendlyByteBuf extraData);

    protected abstract ItemStackHandler createGhostInventory();

    protected abstract boolean allowRepeats();

    protected abstract void addSlots();

    protected abstract void saveData(T contentHolder);

    /** The 27 inventory slots at (x, y) and the hotbar 58 pixels below. */
    protected void addPlayerSlots(int x, int y) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, x + col * 18, y + 58));
    }

    private boolean isGhost(int slotId) {
        return slotId >= 0 && slotId < slots.size()
                && slots.get(slotId) instanceof SlotItemHandler s && s.getItemHandler() == ghostInventory;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (!isGhost(slotId)) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) return;
        ItemStack carried = getCarried();
        Slot slot = slots.get(slotId);
        slot.set(carried.isEmpty() || clickType == ClickType.QUICK_MOVE ? ItemStack.EMPTY : carried.copyWithCount(1));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (isGhost(index)) {
            slots.get(index).set(ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        ItemStack stack = slots.get(index).getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        int free = -1;
        for (int i = 0; i < ghostInventory.getSlots(); i++) {
            ItemStack g = ghostInventory.getStackInSlot(i);
            if (!allowRepeats() && ItemStack.isSameItemSameComponents(g, stack)) return ItemStack.EMPTY;
            if (free < 0 && g.isEmpty()) free = i;
        }
        if (free >= 0) ghostInventory.setStackInSlot(free, stack.copyWithCount(1));
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) saveData(contentHolder);
    }
}
