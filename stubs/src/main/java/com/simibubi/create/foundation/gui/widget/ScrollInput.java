// Stand-in for com.simibubi.create.foundation.gui.widget.ScrollInput (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui.widget;

import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * An integer in [min, max) changed by scrolling over it: one step per notch, shiftStep with Shift held; a change calls
 * the callback. setState clamps and does not call it. The tooltip is the title plus the scroll hints.
 */
public class ScrollInput extends AbstractSimiWidget {
    protected Consumer<Integer> onScroll;
    protected int state;
    protected Component title = Component.translatable("create.gui.scrollInput.defaultTitle");
    protected int min, max, shiftStep;
    protected boolean inverted;

    public ScrollInput(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.min = 0;
        this.max = 1;
        this.shiftStep = 5;
    }

    public ScrollInput withRange(int min, int max) { this.min = min; this.max = max; return this; }
    public ScrollInput calling(Consumer<Integer> onScroll) { this.onScroll = onScroll; return this; }
    public ScrollInput titled(MutableComponent title) { this.title = title; updateTooltip(); return this; }
    public ScrollInput withShiftStep(int step) { this.shiftStep = step; return this; }
    public ScrollInput inverted() { this.inverted = true; return this; }
    public ScrollInput setState(int state) { this.state = state; clampState(); updateTooltip(); return this; }
    public int getState() { return state; }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double delta = inverted ? -scrollY : scrollY;
        int prior = state;
        state += (int) Math.signum(delta) * (Screen.hasShiftDown() ? shiftStep : 1);
        clampState();
        if (prior != state) onChanged();
        return prior != state;
    }

    protected void clampState() {
        if (state >= max) state = max - 1;
        if (state < min) state = min;
    }

    public void onChanged() {
        if (onScroll != null) onScroll.accept(state);
        updateTooltip();
    }

    protected void updateTooltip() {
        toolTip.clear();
        if (title == null) return;
        toolTip.add(title.plainCopy().withColor(0x5391E1));
        toolTip.add(Component.translatable("create.gui.scrollInput.scrollToModify").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
        toolTip.add(Component.translatable("create.gui.scrollInput.shiftScrollsFaster").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
    }
}
