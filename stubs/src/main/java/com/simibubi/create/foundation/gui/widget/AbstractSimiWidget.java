// Stand-in for com.simibubi.create.foundation.gui.widget.AbstractSimiWidget (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.gui.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Create's widget base: a click runs the callback. */
public abstract class AbstractSimiWidget extends net.minecraft.client.gui.components.AbstractWidget {
    protected Runnable onClick = () -> {};

    protected AbstractSimiWidget(int x, int y, int width, int height) { super(x, y, width, height, Component.empty()); }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T withCallback(Runnable cb) { this.onClick = cb; return (T) this; }

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override public void onClick(double mouseX, double mouseY) { onClick.run(); }
}
