// Stand-in for net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** The creative grid: the selected tab's items, 9 a row, 5 rows visible, scrollOffs 0..1 over the rows beyond those. */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;
    private float scrollOffs;

    /** Stand-in constructor (the game's takes the local player, the feature flags and the operator-tab option). */
    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        player.containerMenu = menu;
        imageWidth = 195;
        imageHeight = 136;
    }

    /** Stand-in public (private in the game): shows the tab's display items from the top. */
    public void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        menu.items.clear();
        menu.items.addAll(tab.getDisplayItems());
        scrollOffs = 0.0F;
        menu.scrollTo(0.0F);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) { super.render(g, mouseX, mouseY, partialTick); }
    @Override protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {}

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int extraRows = (menu.items.size() + 8) / 9 - 5;
        if (extraRows <= 0) return false;
        scrollOffs = Mth.clamp((float) (scrollOffs - scrollY / extraRows), 0.0F, 1.0F);
        menu.scrollTo(scrollOffs);
        return true;
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final List<ItemStack> items = new ArrayList<>();
        /** What the grid's 45 slots (5 rows of 9) show. */
        private final ItemStack[] shown = new ItemStack[45];

        public ItemPickerMenu(Player player) {
            super(null, 0);
            Arrays.fill(shown, ItemStack.EMPTY);
            Container grid = new Container() {
                @Override public ItemStack getItem(int slot) { return shown[slot]; }
                @Override public void setItem(int slot, ItemStack stack) { shown[slot] = stack; }
            };
            for (int i = 0; i < shown.length; i++) addSlot(new Slot(grid, i, 9 + i % 9 * 18, 18 + i / 9 * 18));
        }

        /** Fills the slots with the 5 rows from the one the scroll fraction (0..1) reaches. */
        public void scrollTo(float pos) {
            int extraRows = Math.max(0, (items.size() + 8) / 9 - 5);
            int first = (int) (pos * extraRows + 0.5);
            for (int i = 0; i < shown.length; i++) {
                int index = first * 9 + i;
                shown[i] = index < items.size() ? items.get(index) : ItemStack.EMPTY;
            }
        }

        @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
        @Override public boolean stillValid(Player player) { return true; }
    }
}
