package dev.garbetra.coasterfins.menu;

import com.simibubi.create.foundation.gui.menu.GhostItemMenu;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.block.CoasterSeatBlock;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.registry.CFMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The seat-link UI: two frequency ghost slots plus a min/max range. It uses
 * the {@link GhostItemMenu} base; the {@code ghostInventory} holds the two
 * frequencies, and {@code contentHolder} is the seat block entity.
 *
 * <p>{@link #saveData} commits the frequencies onto the seat, keeping the
 * seat's current range.</p>
 */
public class SeatLinkMenu extends GhostItemMenu<CoasterSeatBlockEntity> {

    /** Total screen height. */
    public static final int PANEL_HEIGHT = 99;

    /** Positions of the frequency ghost slots, top-left of each. */
    public static final int SLOT1_X = 8;
    public static final int SLOT2_X = 26;
    public static final int SLOT_Y = 76;

    // Mirrored from the seat so the screen can show them.
    private BlockPos seatPos;
    private int minRange;
    private int maxRange;

    public SeatLinkMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id, inv, extraData);
    }

    public SeatLinkMenu(int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        this(CFMenus.SEAT_LINK.get(), id, inv, extraData);
    }

    /**
     * Server-side constructor.
     */
    public SeatLinkMenu(int id, Inventory inv, CoasterSeatBlockEntity be) {
        super(CFMenus.SEAT_LINK.get(), id, inv, be);
        // Without a seat the mirrored range stays 0, and the getters then return the defaults 8
        // and 64.
        if (be != null) {
            this.seatPos = be.getBlockPos();
            this.minRange = be.getMinRange();
            this.maxRange = be.getMaxRange();
        }
    }

    /**
     * Gets which seat this menu belongs to.
     */
    public BlockPos seatPos() {
        // Falls back to the holder's position, then to BlockPos.ZERO when neither is known, so
        // this never returns null.
        return seatPos != null ? seatPos : (contentHolder != null ? contentHolder.getBlockPos() : BlockPos.ZERO);
    }

    /**
     * Gets the current min range.
     */
    public int getMinRange() {
        // A range of 0 or below counts as unset, so 0 reads as 8.
        return minRange <= 0 ? 8 : minRange;
    }

    /**
     * Gets the current max range.
     */
    public int getMaxRange() {
        // A range of 0 or below counts as unset, so 0 reads as 64.
        return maxRange <= 0 ? 64 : maxRange;
    }

    /**
     * Sets the range from the screen (called by the scroll inputs).
     */
    public void setRange(int min, int max) {
        // Values are stored as given. The seat is written directly, so saveData later picks them
        // up from the seat.
        this.minRange = min;
        this.maxRange = max;
        if (contentHolder != null) {
            contentHolder.minRange = min;
            contentHolder.maxRange = max;
        }
    }

    /**
     * Client-side: resolves the seat the menu was opened for and applies the sent range.
     */
    @Override
    protected CoasterSeatBlockEntity createOnClient(RegistryFriendlyByteBuf extraData) {
        // The buffer is read as position, min, max. The opening side must write it in that same
        // order.
        this.seatPos = extraData.readBlockPos();
        this.minRange = extraData.readVarInt();
        this.maxRange = extraData.readVarInt();
        // All three fields are read before this check, so the mirrored range is set even when no
        // seat resolves.
        Level level = ClientCalls.clientLevel();
        if (level == null) {
            return null;
        }
        CoasterSeatBlockEntity seat = CoasterSeatBlock.resolveSeat(level, seatPos);
        if (seat != null) {
            // The seat gets the sent values, so the client seat shows the same range as the
            // server.
            seat.minRange = this.minRange;
            seat.maxRange = this.maxRange;
        }
        return seat;
    }

    /**
     * Initializes the ghost inventory (freq1, freq2).
     */
    @Override
    protected ItemStackHandler createGhostInventory() {
        ItemStackHandler handler = new ItemStackHandler(2);
        if (contentHolder != null) {
            // The stacks are copied so edits in the ghost slots change the seat only when saveData
            // runs.
            handler.setStackInSlot(0, contentHolder.frequencyFirst().copy());
            handler.setStackInSlot(1, contentHolder.frequencyLast().copy());
        }
        return handler;
    }

    /**
     * Allows repeated slots (frequency duplicates).
     */
    @Override
    protected boolean allowRepeats() {
        return true;
    }

    /**
     * Adds the player slots and the ghost item slots.
     */
    @Override
    protected void addSlots() {
        addPlayerSlots(8, 121);
        // Slot 0 is the first frequency and slot 1 the last. saveData and the frequency getters
        // use the same indices.
        addSlot(new SlotItemHandler(ghostInventory, 0, SLOT1_X, SLOT_Y));
        addSlot(new SlotItemHandler(ghostInventory, 1, SLOT2_X, SLOT_Y));
    }

    /**
     * Persists the ghost inventory onto the seat.
     */
    @Override
    protected void saveData(CoasterSeatBlockEntity be) {
        // Without a seat or an inventory there is nothing to commit, and the seat is left
        // unchanged.
        if (be == null || ghostInventory == null) {
            return;
        }
        // The range comes from the seat, not from this menu's mirrored fields. setRange has
        // already written it there.
        be.setLinkConfig(be.getMinRange(), be.getMaxRange(),
                ghostInventory.getStackInSlot(0), ghostInventory.getStackInSlot(1));
    }

    /**
     * Gets the first frequency stack.
     */
    public ItemStack frequencyFirst() {
        return ghostInventory == null ? ItemStack.EMPTY : ghostInventory.getStackInSlot(0);
    }

    /**
     * Gets the second frequency stack.
     */
    public ItemStack frequencyLast() {
        return ghostInventory == null ? ItemStack.EMPTY : ghostInventory.getStackInSlot(1);
    }

    @Override
    @SuppressWarnings("null")
    public boolean stillValid(Player player) {
        return player != null && player.isAlive();
    }
}
