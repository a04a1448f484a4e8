// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * A screen over a menu, centred by its image size. A click that no widget takes lands on the slot under the mouse
 * (shift: QUICK_MOVE, else PICKUP) and is applied to the client menu, then handed to {@link #serverSlotClick}.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** Stand-in hook for the game's inventory click packet: the join applies the click to the server player's menu (null = none). */
    @Nullable public static SlotClickSink serverSlotClick;

    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6;
    protected int inventoryLabelX = 8, inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /**
     * The game also draws the slots, their items, the hover highlight, the carried stack and
     * tooltips; this stub draws only the background, widgets and labels.
     */
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0.0F);
        renderLabels(g, mouseX, mouseY);
        g.pose().popPose();
    }
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { renderBg(g, partialTick, mouseX, mouseY); }
    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    @Override public T getMenu() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }

    protected boolean isHovering(Slot slot, double mouseX, double mouseY) { return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY); }
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        mouseX -= leftPos;
        mouseY -= topPos;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }
    @Nullable private Slot findSlot(double mouseX, double mouseY) {
        for (Slot s : menu.slots) if (s.isActive() && isHovering(s, mouseX, mouseY)) return s;
        return null;
    }

    /**
     * The game also handles drag-splitting across slots, double-click collecting, dropping outside
     * the window and middle clicks; this stub only passes a left or right click on a slot.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        if (slot == null || (button != 0 && button != 1)) return false;
        slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.index;
        if (minecraft == null || minecraft.player == null) return;
        menu.clicked(slotId, button, type, minecraft.player);
        if (serverSlotClick != null) serverSlotClick.click(menu.containerId, slotId, button, type);
    }

    /**
     * The game matches the bound inventory key and the hotbar number keys; this stub checks only
     * key code 69.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 69) { onClose(); return true; } // the inventory key (E)
        return false;
    }

    /**
     * The game closes the container instead of calling containerTick when the player is dead or
     * removed; this stub always calls it.
     */
    @Override public final void tick() { containerTick(); }
    protected void containerTick() {}
    @Override public boolean isPauseScreen() { return false; }

    @Override public void removed() { if (minecraft != null && minecraft.player != null) menu.removed(minecraft.player); }
    @Override public void onClose() {
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @FunctionalInterface
    public interface SlotClickSink { void click(int containerId, int slotId, int button, ClickType type); }
}
