// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Accepts every draw and drops it; pose() is a real PoseStack and the text calls answer the drawn width. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int guiWidth, guiHeight;

    /**
     * The bufferSource is ignored; only the window's GUI-scaled size is kept.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
    /** Stand-in constructor. */
    public GuiGraphics(int guiWidth, int guiHeight) { this.guiWidth = guiWidth; this.guiHeight = guiHeight; }

    public PoseStack pose() { return pose; }
    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }

    /**
     * These methods, down to renderTooltip, have empty bodies; the game would queue the fill,
     * texture, item or tooltip into its buffers.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return x + font.width(text) + (dropShadow ? 1 : 0); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }
}
