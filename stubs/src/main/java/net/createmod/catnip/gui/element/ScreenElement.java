// Stand-in for net.createmod.catnip.gui.element.ScreenElement (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

/** Something drawable at a screen position (textures, icons). */
public interface ScreenElement {
    void render(GuiGraphics graphics, int x, int y);
}
