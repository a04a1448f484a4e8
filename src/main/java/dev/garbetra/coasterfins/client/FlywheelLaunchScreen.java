/*
 * Provides a client screen for a Flywheel Launch at a fixed anchor position. The screen edits a
 * strength from 1 to 100 plus sound and particle toggles. Every change sends the full current
 * settings to the server at once, and closing sends nothing. The widgets are laid out around the
 * screen centre and then registered as fit bounds.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.network.AdjustFlywheelLaunchPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

public class FlywheelLaunchScreen extends FitScreen {
    private final BlockPos anchorPos;
    private int strength;
    private boolean sound;
    private boolean particles;

    public FlywheelLaunchScreen(BlockPos anchorPos, int strength, boolean sound, boolean particles) {
        super(Component.translatable("menu.coasterfins.flywheel_launch.title"));
        this.anchorPos = anchorPos;
        // The clamp keeps the slider's 1 to 100 mapping valid even if the opener passes a value
        // out of range.
        this.strength = Mth.clamp(strength, 1, 100);
        this.sound = sound;
        this.particles = particles;
    }

    @Override
    protected void init() {
        int w = 200;
        int x = (this.width - w) / 2;
        // The widget block starts 36 pixels above centre, leaving room for the title at 52 above.
        int y = this.height / 2 - 36;

        this.addRenderableWidget(new StrengthSlider(x, y, w, 20));
        // Each toggle flips its flag, refreshes its own label and sends the whole state.
        this.addRenderableWidget(Button.builder(this.soundLabel(), b -> {
            this.sound = !this.sound;
            b.setMessage(this.soundLabel());
            this.send();
        }).bounds(x, y + 26, w / 2 - 2, 20).build());
        this.addRenderableWidget(Button.builder(this.particlesLabel(), b -> {
            this.particles = !this.particles;
            b.setMessage(this.particlesLabel());
            this.send();
        }).bounds(x + w / 2 + 2, y + 26, w / 2 - 2, 20).build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(x + w / 2 - 50, y + 52, 100, 20).build());
        // The bounds run from the title line down to the bottom of the Done button (y + 52 + 20).
        // They must be registered before finishFit captures them.
        this.includeBounds(x, this.height / 2 - 52, x + w, y + 72);
        this.finishFit();
    }

    private Component soundLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.sound"), this.sound);
    }

    private Component particlesLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.particles"), this.particles);
    }

    @Override
    protected void renderFitted(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(g, mouseX, mouseY, partialTick);
        // The title is drawn inside the fit transform, at the top edge registered in init.
        g.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 52, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }

    private void send() {
        PacketDistributor.sendToServer(new AdjustFlywheelLaunchPayload(
                this.anchorPos, this.strength, this.sound, this.particles));
    }

    private final class StrengthSlider extends AbstractSliderButton {
        StrengthSlider(int x, int y, int w, int h) {
            // Strength 1 to 100 maps to a slider value of 0 to 1, so strength 50 starts at 49/99,
            // about 0.495.
            super(x, y, w, h, Component.empty(), (FlywheelLaunchScreen.this.strength - 1) / 99.0);
            // The base constructor receives an empty message, so the label is set here.
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("coasterfins.flywheel_launch.strength")
                    .append(Component.literal(": " + FlywheelLaunchScreen.this.strength)));
        }

        @Override
        protected void applyValue() {
            // This is the inverse of the constructor mapping: a value of 0 gives 1, 1 gives 100,
            // and 0.5 gives 1 + round(49.5) = 51.
            int next = 1 + (int) Math.round(this.value * 99.0);
            // Sending only on an integer change stops small drags within one step from sending
            // repeated packets.
            if (next != FlywheelLaunchScreen.this.strength) {
                FlywheelLaunchScreen.this.strength = next;
                FlywheelLaunchScreen.this.send();
            }
        }
    }
}
