// Stand-in for com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui.menu;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Create's container screen: sized by setWindowSize, shifted by setWindowOffset */
public abstract class AbstractSimiContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    protected int windowXOffset, windowYOffset;

    public AbstractSimiContainerScreen(T menu, Inventory inv, Component title) { super(menu, inv, title); }

    protected void setWindowSize(int width, int height) { imageWidth = width; imageHeight = height; }
    protected void setWindowOffset(int xOffset, int yOffset) { windowXOffset = xOffset; windowYOffset = yOffset; }

    @Override protected void init() {
        super.init();
        leftPos += windowXOffset;
        topPos += windowYOffset;
    }

    /** The left edge that centres a texture of this width in the (unshifted) window. */
    public int getLeftOfCentered(int textureWidth) { return leftPos - windowXOffset + (imageWidth - textureWidth) / 2; }

    public void renderPlayerInventory(GuiGraphics graphics, int x, int y) {
        AllGuiTextures.PLAYER_INVENTORY.render(graphics, x, y);
        graphics.drawString(font, playerInventoryTitle, x + 8, y + 6, 0x404040, false);
    }

    @Override protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}
}
