// Stand-in for com.simibubi.create.foundation.gui.widget.ScrollInput (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui.widget;

import java.util.function.Consumer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.MutableComponent;

/**
 * An integer in [min, max) changed by scrolling over it: one step per notch, shiftStep with Shift held; a change calls
 * the callback. setState clamps and does not call it.
 */
public class ScrollInput extends AbstractSimiWidget {
    protected Consumer<Integer> onScroll;
    protected int state;
    protected int min = 0, max = 1, shiftStep = 5;

    public ScrollInput(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public ScrollInput withRange(int min, int max) { this.min = min; this.max = max; return this; }
    public ScrollInput calling(Consumer<Integer> onScroll) { this.onScroll = onScroll; return this; }
    /** The title shows in the tooltip, which draws nothing here. */
    public ScrollInput titled(MutableComponent title) { return this; }
    public ScrollInput withShiftStep(int step) { this.shiftStep = step; return this; }
    public ScrollInput setState(int state) { this.state = state; clampState(); return this; }
    public int getState() { return state; }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int prior = state;
        state += (int) Math.signum(scrollY) * (Screen.hasShiftDown() ? shiftStep : 1);
        clampState();
        if (prior == state) return false;
        if (onScroll != null) onScroll.accept(state);
        return true;
    }

    protected void clampState() {
        if (state >= max) state = max - 1;
        if (state < min) state = min;
    }
}
