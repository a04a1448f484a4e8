// Stand-in for com.simibubi.create.foundation.gui.widget.AbstractSimiWidget (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Create's widget base: a click runs the callback; keeps its tooltip lines; ticked by Create's container screens. */
public abstract class AbstractSimiWidget extends net.minecraft.client.gui.components.AbstractWidget {
    protected final List<Component> toolTip = new ArrayList<>();
    protected BiConsumer<Integer, Integer> onClick = (x, y) -> {};

    protected AbstractSimiWidget(int x, int y, int width, int height) { this(x, y, width, height, Component.empty()); }
    protected AbstractSimiWidget(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T withCallback(BiConsumer<Integer, Integer> cb) { this.onClick = cb; return (T) this; }
    public <T extends AbstractSimiWidget> T withCallback(Runnable cb) { return withCallback((x, y) -> cb.run()); }

    public List<Component> getToolTip() { return toolTip; }
    public void tick() {}

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override public void onClick(double mouseX, double mouseY) { runCallback(mouseX, mouseY); }
    public void runCallback(double mouseX, double mouseY) { onClick.accept((int) mouseX, (int) mouseY); }
}
