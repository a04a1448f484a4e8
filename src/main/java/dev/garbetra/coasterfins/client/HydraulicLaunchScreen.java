/*
 * Client screen for the launch at anchorPos, with a strength slider, sound and particles toggles,
 * and a Done button. Each change updates a local field and sends all three current settings in one
 * AdjustHydraulicLaunchPayload. The layout is a fixed 200-wide centred column. Its bounds, title
 * row included, are reported to the FitScreen base through includeBounds and finishFit.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.network.AdjustHydraulicLaunchPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hydraulic Launch settings: launch strength (1-100) and the sound/particles options. Every
 * change is sent to the server right away.
 */
public class HydraulicLaunchScreen extends FitScreen {
    private final BlockPos anchorPos;
    private int strength;
    private boolean sound;
    private boolean particles;

    public HydraulicLaunchScreen(final BlockPos anchorPos, final int strength, final boolean sound, final boolean particles) {
        super(Component.translatable("menu.coasterfins.hydraulic_launch.title"));
        this.anchorPos = anchorPos;
        // Clamping to 1..100 keeps the slider's starting position within 0..1.
        this.strength = Mth.clamp(strength, 1, 100);
        this.sound = sound;
        this.particles = particles;
    }

    @Override
    protected void init() {
        // Fixed width; a tight screen is fitted rather than reflowed.
        final int w = 200;
        final int x = (this.width - w) / 2;
        // The slider row starts 36 above the centre, leaving room for the title at 52 above.
        final int y = this.height / 2 - 36;

        this.addRenderableWidget(new StrengthSlider(x, y, w, 20));
        // Each toggle flips its field, relabels its button from the new value and sends
        // immediately.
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
        // The bounds span from the title row down to the bottom of Done (y+52+20 = y+72), so the
        // title is fitted along with the widgets.
        this.includeBounds(x, this.height / 2 - 52, x + w, y + 72);
        // Called after every widget is added, so all of them are included in the captured bounds.
        this.finishFit();
    }

    private Component soundLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.sound"), this.sound);
    }

    private Component particlesLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.particles"), this.particles);
    }

    @Override
    protected void renderFitted(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 52, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    private void send() {
        // Strength, sound and particles are always sent together, even when only one changed.
        PacketDistributor.sendToServer(new AdjustHydraulicLaunchPayload(this.anchorPos, this.strength, this.sound, this.particles));
    }

    private final class StrengthSlider extends AbstractSliderButton {
        StrengthSlider(final int x, final int y, final int w, final int h) {
            // Strength 1..100 maps to slider value 0..1 as (s-1)/99; e.g. 50 gives about 0.495.
            super(x, y, w, h, Component.empty(), (HydraulicLaunchScreen.this.strength - 1) / 99.0D);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("coasterfins.hydraulic_launch.strength")
                    .append(Component.literal(": " + HydraulicLaunchScreen.this.strength)));
        }

        @Override
        protected void applyValue() {
            // The inverse mapping is 1+round(v*99); v=0.5 gives 1+50=51. A packet is sent only
            // when the whole-number strength changes, so dragging within one step sends nothing.
            final int next = 1 + (int) Math.round(this.value * 99.0D);
            if (next != HydraulicLaunchScreen.this.strength) {
                HydraulicLaunchScreen.this.strength = next;
                HydraulicLaunchScreen.this.send();
            }
        }
    }
}
