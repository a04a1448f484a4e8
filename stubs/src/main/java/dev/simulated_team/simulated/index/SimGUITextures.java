// Stand-in for dev.simulated_team.simulated.index.SimGUITextures (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.index;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Simulated's GUI texture regions on 256x256 sheets; render blits the region. */
public enum SimGUITextures implements ScreenElement {
    MODULATINGLINK("modulating_link", 0, 0, 196, 99),
    MODULATINGLINK_POWERED_LANE("modulating_link", 37, 104, 121, 6),
    MODULATINGLINK_MARKER("modulating_link", 0, 104, 3, 10),
    MODULATINGLINK_TARGET("modulating_link", 8, 104, 5, 7);

    public final ResourceLocation location;
    public final int startX, startY, width, height;

    SimGUITextures(String file, int startX, int startY, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("simulated", "textures/gui/" + file + ".png");
        this.startX = startX; this.startY = startY; this.width = width; this.height = height;
    }

    /** Binding a texture is a render-state change; the stand-in draws nothing. */
    public void bind() {}

    @Override public void render(GuiGraphics graphics, int x, int y) { graphics.blit(location, x, y, startX, startY, width, height); }
}
