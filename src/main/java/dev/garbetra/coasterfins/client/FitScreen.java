package dev.garbetra.coasterfins.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base screen that scales its content to fit via {@link GuiFit}. Subclasses register the
 * bounds of their content with {@link #includeBounds(int, int, int, int)} and call
 * {@link #finishFit()}; rendering and mouse input are then mapped into the fitted space.
 */
abstract class FitScreen extends Screen {
    /**
     * Fit state shared by rendering and all mouse hooks; finishFit() recaptures it on every init
     * pass.
     */
    protected final GuiFit fit = new GuiFit();

    /**
     * MAX/MIN sentinels mean nothing has been registered, so the first includeBounds call replaces
     * them outright.
     */
    private int extraMinX = Integer.MAX_VALUE, extraMinY = Integer.MAX_VALUE;
    private int extraMaxX = Integer.MIN_VALUE, extraMaxY = Integer.MIN_VALUE;

    protected FitScreen(Component title) { super(title); }

    /**
     * Corners may arrive in either order. Each call only widens the accumulated box and never
     * shrinks it.
     */
    protected void includeBounds(int x0, int y0, int x1, int y1) {
        extraMinX = Math.min(extraMinX, Math.min(x0, x1));
        extraMinY = Math.min(extraMinY, Math.min(y0, y1));
        extraMaxX = Math.max(extraMaxX, Math.max(x0, x1));
        extraMaxY = Math.max(extraMaxY, Math.max(y0, y1));
    }

    /**
     * Recaptures the fit against the registered content bounds, then clears them for the
     * next {@link #init()} pass.
     */
    protected void finishFit() {
        // With nothing registered, min falls back to width/height and max to 0, which makes an
        // inverted box.
        int minX = extraMinX == Integer.MAX_VALUE ? width : extraMinX;
        int minY = extraMinY == Integer.MAX_VALUE ? height : extraMinY;
        int maxX = extraMaxX == Integer.MIN_VALUE ? 0 : extraMaxX;
        int maxY = extraMaxY == Integer.MIN_VALUE ? 0 : extraMaxY;
        // Reset before recapturing so a later init after a resize starts empty instead of still
        // widening with the old layout.
        extraMinX = extraMinY = Integer.MAX_VALUE;
        extraMaxX = extraMaxY = Integer.MIN_VALUE;
        fit.recapture(this, minX, minY, maxX, maxY);
    }

    @Override
    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before the fit transform is pushed, so it stays in unscaled
        // screen space.
        renderBackground(g, mouseX, mouseY, partialTick);
        // Convert the mouse before apply() changes the pose. Widgets hit-test in the same fitted
        // space they render in.
        int cx = fit.xi(mouseX), cy = fit.yi(mouseY);
        g.pose().pushPose();
        fit.apply(g);
        renderFitted(g, cx, cy, partialTick);
        g.pose().popPose();
    }

    /**
     * Renders the panel inside the fit transform; {@code mouseX}/{@code mouseY} arrive
     * already transformed into the panel's own (fitted) space. Default paints every widget
     * registered via {@code addRenderableWidget}; subclasses with out-of-band render work
     * extend it as {@code super.renderFitted(...)} followed by their own draws.
     */
    protected void renderFitted(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) renderable.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public final boolean mouseClicked(double mouseX, double mouseY, int button) {
        return mouseClickedFitted(fit.x(mouseX), fit.y(mouseY), button);
    }

    @Override
    public final boolean mouseReleased(double mouseX, double mouseY, int button) {
        return mouseReleasedFitted(fit.x(mouseX), fit.y(mouseY), button);
    }

    @Override
    public final boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are lengths, so they are divided by the scale to match fitted units. Scroll
        // amounts are not positions and pass through unchanged.
        return mouseDraggedFitted(fit.x(mouseX), fit.y(mouseY), button, dragX / fit.scale(), dragY / fit.scale());
    }

    @Override
    public final boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return mouseScrolledFitted(fit.x(mouseX), fit.y(mouseY), scrollX, scrollY);
    }

    /**
     * These hooks receive fitted coordinates. The defaults forward them to Screen, so widget
     * hit-testing uses the space the widgets were drawn in.
     */
    protected boolean mouseClickedFitted(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }

    protected boolean mouseReleasedFitted(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX, mouseY, button);
    }

    protected boolean mouseDraggedFitted(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    protected boolean mouseScrolledFitted(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
