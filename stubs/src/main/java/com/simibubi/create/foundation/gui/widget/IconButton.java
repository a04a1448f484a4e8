// Stand-in for com.simibubi.create.foundation.gui.widget.IconButton (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui.widget;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;

/** An 18x18 button showing an icon; a left click runs its callback. */
public class IconButton extends AbstractSimiWidget {
    protected ScreenElement icon;

    public IconButton(int x, int y, ScreenElement icon) { this(x, y, 18, 18, icon); }
    public IconButton(int x, int y, int w, int h, ScreenElement icon) { super(x, y, w, h); this.icon = icon; }

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (visible) icon.render(g, getX() + 1, getY() + 1);
    }
}
