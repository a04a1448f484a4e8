// Stand-in for com.simibubi.create.foundation.gui.AllGuiTextures (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Create's GUI texture regions (sheet, origin, size); render blits the region. */
public enum AllGuiTextures implements ScreenElement {
    PLAYER_INVENTORY("player_inventory", 0, 0, 176, 108),
    JEI_SLOT("jei/widgets", 0, 0, 18, 18);

    public final ResourceLocation location;
    private final int startX, startY, width, height;

    AllGuiTextures(String file, int startX, int startY, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/" + file + ".png");
        this.startX = startX; this.startY = startY; this.width = width; this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    @Override public void render(GuiGraphics graphics, int x, int y) { graphics.blit(location, x, y, startX, startY, width, height); }
}
