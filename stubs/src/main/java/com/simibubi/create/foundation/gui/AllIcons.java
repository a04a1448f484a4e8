// Stand-in for com.simibubi.create.foundation.gui.AllIcons (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** A 16x16 icon on Create's icon sheet. */
public class AllIcons implements ScreenElement {
    public static final ResourceLocation ICON_ATLAS = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/icons.png");
    public static final int ICON_ATLAS_SIZE = 256;
    public static final AllIcons I_CONFIRM = new AllIcons(0, 1);

    private final int iconX, iconY;

    public AllIcons(int x, int y) { this.iconX = x * 16; this.iconY = y * 16; }

    @Override public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(ICON_ATLAS, x, y, iconX, iconY, 16, 16, ICON_ATLAS_SIZE, ICON_ATLAS_SIZE);
    }
}
