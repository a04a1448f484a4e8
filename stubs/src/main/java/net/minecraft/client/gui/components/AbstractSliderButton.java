// Stand-in for net.minecraft.client.gui.components.AbstractSliderButton (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A 0..1 slider over its width (4 px inset each side): a click or drag sets value from the mouse x, arrow keys step
 * it by one pixel's worth; a change calls applyValue, every set calls updateMessage.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override public void onClick(double mouseX, double mouseY) { setValueFromMouse(mouseX); }
    @Override protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 263 && keyCode != 262) return false;
        setValue(value + (keyCode == 263 ? -1.0F : 1.0F) / (width - 8));
        return true;
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (width - 8)); }

    private void setValue(double v) {
        double old = value;
        value = Mth.clamp(v, 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
    }
}
