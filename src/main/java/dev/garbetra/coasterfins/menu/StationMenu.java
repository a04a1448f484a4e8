package dev.garbetra.coasterfins.menu;

import com.simibubi.create.foundation.gui.menu.GhostItemMenu;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.registry.CFMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Station menu: 4 rows, each with two frequency ghost slots.
 */
public class StationMenu extends GhostItemMenu<StationBlockEntity> {

    /** Outer panel height. */
    public static final int PANEL_HEIGHT = 144;

    /** Height of the settings strip. */
    public static final int SETTINGS_HEIGHT = 92;

    /** Ghost slot x within the panel. */
    public static final int SLOT_X = 132;
    /** First row's slot y. */
    public static final int SLOT_Y0 = 22;
    /** Row-to-row spacing. */
    public static final int SLOT_ROW = 26;

    public StationMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id, inv, extraData);
    }

    /**
     * Client-side constructor used by menu registry.
     */
    public StationMenu(int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        this(CFMenus.STATION.get(), id, inv, extraData);
    }

    /**
     * Server-side constructor.
     */
    public StationMenu(int id, Inventory inv, StationBlockEntity be) {
        super(CFMenus.STATION.get(), id, inv, be);
    }

    /**
     * Resolves the addressed station block entity on the client.
     */
    @Override
    protected StationBlockEntity createOnClient(RegistryFriendlyByteBuf extraData) {
        BlockPos pos = extraData.readBlockPos();
        BlockEntity be = ClientCalls.blockEntity(pos);
        // A missing block entity, or one of another type, yields a null holder. The rest of the
        // menu checks for null.
        return be instanceof StationBlockEntity station ? station : null;
    }

    /**
     * 8 ghost slots: filter-one / filter-two per row (0-1 row0 … 6-7 row3).
     */
    @Override
    protected ItemStackHandler createGhostInventory() {
        // Slot index is row * 2 + filter, so row 2 uses slots 4 and 5.
        ItemStackHandler handler = new ItemStackHandler(8);
        if (contentHolder != null) {
            for (int i = 0; i < 4; i++) {
                // The stacks are copied so the station stays unchanged until saveData commits the
                // slots.
                handler.setStackInSlot(i * 2, contentHolder.channel(i).first().copy());
                handler.setStackInSlot(i * 2 + 1, contentHolder.channel(i).second().copy());
            }
        }
        return handler;
    }

    /**
     * Allow putting the same item in multiple rows/filters.
     */
    @Override
    protected boolean allowRepeats() {
        return true;
    }

    /**
     * Adds player slots and 4×2 ghost schedule slots.
     */
    @Override
    protected void addSlots() {
        addPlayerSlots(8, 258);
        for (int row = 0; row < 4; row++) {
            // For example, row 2 sits at y = 22 + 2 * 26 = 74, and its second slot at x = 132 + 18
            // = 150.
            int y = SLOT_Y0 + row * SLOT_ROW;
            addSlot(new SlotItemHandler(ghostInventory, row * 2, SLOT_X, y));
            addSlot(new SlotItemHandler(ghostInventory, row * 2 + 1, SLOT_X + 18, y));
        }
    }

    /**
     * Commits the ghost-slot frequencies onto each row's filters.
     */
    @Override
    protected void saveData(StationBlockEntity be) {
        if (be == null || ghostInventory == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // This uses the same row * 2 + filter indexing as createGhostInventory, so each slot
            // goes back to the filter it came from.
            be.setFrequency(i, 0, ghostInventory.getStackInSlot(i * 2));
            be.setFrequency(i, 1, ghostInventory.getStackInSlot(i * 2 + 1));
        }
    }

    @Override
    @SuppressWarnings("null")
    public boolean stillValid(Player player) {
        // Close the UI if the station is removed or the player is out of range (8 blocks).
        return contentHolder != null && !contentHolder.isRemoved()
                && player.blockPosition().closerThan(contentHolder.getBlockPos(), 8);
    }
}
