// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-35 main (0-8 hotbar), 36-39 armour, 40 offhand. */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    /**
     * One flat array holds main, armour and offhand slots here, whereas Minecraft's Inventory
     * keeps them in separate lists.
     */
    public final ItemStack[] items = new ItemStack[41];
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; java.util.Arrays.fill(items, ItemStack.EMPTY); }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items[selected] : ItemStack.EMPTY; }
    public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    /**
     * A slot above 40 throws ArrayIndexOutOfBoundsException here, whereas Minecraft's Inventory
     * ignores such a slot.
     */
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /** Merges into matching stacks (selected, offhand, then main), then fills empty main slots; the stack keeps what did not fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[37];
        order[0] = selected; order[1] = SLOT_OFFHAND;
        for (int i = 0, k = 2; i < 36; i++) if (i != selected) order[k++] = i;
        for (int slot : order) {
            ItemStack in = items[slot];
            if (stack.isEmpty()) break;
            if (in.isEmpty() || !ItemStack.isSameItemSameComponents(in, stack)) continue;
            int n = Math.min(stack.getCount(), Math.min(in.getMaxStackSize(), getMaxStackSize()) - in.getCount());
            if (n > 0) { in.grow(n); stack.shrink(n); }
        }
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++)
            if (items[slot].isEmpty()) items[slot] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) stack.setCount(0);
        return stack.isEmpty();
    }
}
