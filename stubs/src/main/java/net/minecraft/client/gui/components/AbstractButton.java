// Stand-in for net.minecraft.client.gui.components.AbstractButton (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Presses on a left click inside it, or on Enter/Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress();

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override public void onClick(double mouseX, double mouseY) { onPress(); }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        onPress();
        return true;
    }
}
