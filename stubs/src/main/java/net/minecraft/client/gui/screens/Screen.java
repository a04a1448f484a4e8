// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A screen with its widgets. Input routes to the children as the game's container event handler does: a click goes
 * to the first child that takes it (which gets focus; a left click starts dragging), drags and keys go to the focused
 * child, a release ends the drag at the focused child (else the child under the mouse), scrolls go to the child
 * under the mouse.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    /** Stand-in modifier-key state (the game asks the window); tests set these. */
    public static boolean shiftDown, controlDown, altDown;

    protected final Component title;
    @Nullable protected Minecraft minecraft;
    public int width, height;
    protected Font font;
    public final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    @Nullable private GuiEventListener focused;
    private boolean isDragging, initialized;

    protected Screen(Component title) { this.title = title; }

    /** Lays the screen out for this size: the first time init(), afterwards a rebuild of all widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) init(); else rebuildWidgets();
        initialized = true;
    }

    protected void init() {}
    protected void rebuildWidgets() { clearWidgets(); setFocused(null); init(); }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }
    protected void clearWidgets() { renderables.clear(); children.clear(); }
    public List<? extends GuiEventListener> children() { return children; }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : new ArrayList<>(renderables)) r.render(g, mouseX, mouseY, partialTick);
    }
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { if (minecraft != null) minecraft.setScreen(null); }

    public static boolean hasShiftDown() { return shiftDown; }
    public static boolean hasControlDown() { return controlDown; }
    public static boolean hasAltDown() { return altDown; }

    @Nullable public GuiEventListener getFocused() { return focused; }
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
    @Override public void setFocused(boolean focused) {}
    @Override public boolean isFocused() { return true; }
    public boolean isDragging() { return isDragging; }
    public void setDragging(boolean dragging) { isDragging = dragging; }

    @Nullable protected GuiEventListener getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener c : children) if (c.isMouseOver(mouseX, mouseY)) return c;
        return null;
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener c : new ArrayList<>(children)) {
            if (c.mouseClicked(mouseX, mouseY, button)) {
                setFocused(c);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && isDragging()) {
            setDragging(false);
            if (getFocused() != null) return getFocused().mouseReleased(mouseX, mouseY, button);
        }
        GuiEventListener c = getChildAt(mouseX, mouseY);
        return c != null && c.mouseReleased(mouseX, mouseY, button);
    }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return getFocused() != null && isDragging() && button == 0 && getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        GuiEventListener c = getChildAt(mouseX, mouseY);
        return c != null && c.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    @Override public void mouseMoved(double mouseX, double mouseY) { for (GuiEventListener c : children) c.mouseMoved(mouseX, mouseY); }
    /** Escape closes (when allowed); other keys go to the focused child. */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) { onClose(); return true; }
        return getFocused() != null && getFocused().keyPressed(keyCode, scanCode, modifiers);
    }
    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return getFocused() != null && getFocused().keyReleased(keyCode, scanCode, modifiers);
    }
    @Override public boolean charTyped(char codePoint, int modifiers) {
        return getFocused() != null && getFocused().charTyped(codePoint, modifiers);
    }
}
