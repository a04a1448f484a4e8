package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

/**
 * Shared "fit the panel to the viewport" scaling for control screens. When the viewport cannot
 * hold the panel, the panel itself is shrunk (a uniform scale about its center) rather than
 * letting the widgets overflow.
 *
 * <p>Input is mapped back with the same inverse-scale math, uniform about the panel center.
 */
final class GuiFit {
    /** Panel center / GUI center the scaling/mapping pivots on. */
    private double cx;
    private double cy;
    /** Current content scale; 1 unless the panel had to be shrunk. */
    private float scale = 1.0F;

    /** Captures the bounds (including {@code extraMinX/Y}, e.g. a panel frame around the
     * widgets) of {@code screen.children()} and fits them into the viewport. */
    void recapture(final Screen screen, final int extraMinX, final int extraMinY, final int extraMaxX, final int extraMaxY) {
        // The extra bounds seed the box, so a panel frame is always included even when every
        // widget is hidden.
        int minX = extraMinX;
        int minY = extraMinY;
        int maxX = extraMaxX;
        int maxY = extraMaxY;
        for (final GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                minX = Math.min(minX, widget.getX());
                minY = Math.min(minY, widget.getY());
                maxX = Math.max(maxX, widget.getX() + widget.getWidth());
                maxY = Math.max(maxY, widget.getY() + widget.getHeight());
            }
        }
        // Empty or inverted bounds: no fitting, pivot at the screen center.
        if (maxX <= minX || maxY <= minY) {
            this.cx = screen.width / 2.0;
            this.cy = screen.height / 2.0;
            this.scale = 1.0F;
            return;
        }
        // Fixed inset from the screen edges.
        final int fitMargin = 8;
        // E.g. a 300-wide screen leaves 284 after margins; a 400-wide panel gives 0.71. Scale
        // never exceeds 1, so panels are only shrunk.
        final float fit = Math.min((screen.width - fitMargin * 2.0F) / (maxX - minX),
                (screen.height - fitMargin * 2.0F) / (maxY - minY));
        this.scale = Math.min(1.0F, fit);
        // Don't let a tiny viewport collapse the panel to a sliver.
        if (this.scale < 0.4F) {
            this.scale = 0.4F;
        }
        this.cx = (minX + maxX) / 2.0;
        this.cy = (minY + maxY) / 2.0;
    }

    /** Fits an explicit panel rectangle into the viewport. */
    void recapturePanel(final int left, final int top, final int width, final int height,
                        final int screenW, final int screenH) {
        final int fitMargin = 8;
        // Math.max(1, ...) keeps a zero-sized panel from dividing by zero.
        final float fit = Math.min((screenW - fitMargin * 2.0F) / Math.max(1, width),
                (screenH - fitMargin * 2.0F) / Math.max(1, height));
        this.scale = Math.min(1.0F, fit);
        if (this.scale < 0.4F) {
            this.scale = 0.4F;
        }
        this.cx = left + width / 2.0;
        this.cy = top + height / 2.0;
    }

    float scale() {
        return this.scale;
    }

    /** Applies the fit transform to a raw pose (call inside a push/pop). */
    void apply(final PoseStack pose) {
        // Scales within 0.001 of 1 count as identity; x() and y() use the same threshold so
        // drawing and input mapping agree.
        if (this.scale >= 0.999F) {
            return;
        }
        // Translate, scale, translate back: scales about (cx, cy), keeping the panel center fixed.
        pose.translate(this.cx, this.cy, 0.0);
        pose.scale(this.scale, this.scale, 1.0F);
        pose.translate(-this.cx, -this.cy, 0.0);
    }

    void apply(final GuiGraphics graphics) {
        this.apply(graphics.pose());
    }

    /** Maps a window coordinate into fitted-content space (identity when not fitting). */
    double x(final double mouseX) {
        // Inverse of screenX; e.g. cx 200, scale 0.5, mouse 150 maps to content x 100.
        return this.scale >= 0.999F ? mouseX : this.cx + (mouseX - this.cx) / this.scale;
    }

    double y(final double mouseY) {
        return this.scale >= 0.999F ? mouseY : this.cy + (mouseY - this.cy) / this.scale;
    }

    int xi(final int mouseX) {
        return (int) Math.round(this.x(mouseX));
    }

    int yi(final int mouseY) {
        return (int) Math.round(this.y(mouseY));
    }

    /** Maps a fitted-content coordinate back to window space (for drawing overlays on top). */
    int screenX(final int contentX) {
        return (int) Math.round(this.cx + (contentX - this.cx) * this.scale);
    }

    int screenY(final int contentY) {
        return (int) Math.round(this.cy + (contentY - this.cy) * this.scale);
    }
}
