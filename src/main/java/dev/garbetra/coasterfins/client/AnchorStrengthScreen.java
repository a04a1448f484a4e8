/*
 * Lets a player edit a fin anchor's strength, mode and four effect toggles, and sends every edit
 * to the server at once. The constructor seeds the fields from the values passed in. init builds a
 * slider and buttons whose callbacks change those fields, refresh their own labels and call send.
 * send packs the whole current state into an AdjustStrengthPayload for anchorPos. The slider's
 * label depends on the mode, so the mode button also refreshes the slider.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.network.AdjustStrengthPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/** Settings screen for a fin anchor; every change is sent to the server right away. */
public class AnchorStrengthScreen extends FitScreen {
    private final BlockPos anchorPos;
    private int strength;
    private FinMode mode;
    private boolean sound;
    private boolean particles;
    private boolean animation;
    private boolean delay;
    private StrengthSlider slider;
    private Button modeButton;
    private Button soundButton;
    private Button particlesButton;
    private Button animationButton;
    private Button delayButton;

    public AnchorStrengthScreen(BlockPos anchorPos, int strength, FinMode mode,
                                boolean sound, boolean particles, boolean animation, boolean delay) {
        super(Component.translatable("block.coasterfins.coaster_fin"));
        this.anchorPos = anchorPos;
        // Strength is kept within 1..100 to match the slider's range, and a null mode falls back
        // to BOOST.
        this.strength = Mth.clamp(strength, 1, 100);
        this.mode = mode == null ? FinMode.BOOST : mode;
        this.sound = sound;
        this.particles = particles;
        this.animation = animation;
        this.delay = delay;
    }

    @Override
    protected void init() {
        // Widgets sit in a 200-pixel column centred horizontally, with rows 26 pixels apart
        // starting 64 pixels above the middle of the screen.
        int w = 200;
        int x = (width - w) / 2;
        int y = height / 2 - 64;
        slider = new StrengthSlider(x, y, w, 20);
        addRenderableWidget(slider);
        modeButton = Button.builder(modeLabel(), b -> {
            mode = mode.next();
            // The slider's title switches between speed and strength with the mode, so it is
            // relabelled here.
            slider.updateMessage();
            b.setMessage(modeLabel());
            send();
        }).bounds(x, y + 26, w, 20).build();
        addRenderableWidget(modeButton);
        // Each paired toggle takes half the width less 2 pixels, leaving a 4-pixel gap between the
        // left and right buttons.
        soundButton = Button.builder(soundLabel(), b -> {
            sound = !sound;
            b.setMessage(soundLabel());
            send();
        }).bounds(x, y + 52, w / 2 - 2, 20).build();
        addRenderableWidget(soundButton);
        particlesButton = Button.builder(particlesLabel(), b -> {
            particles = !particles;
            b.setMessage(particlesLabel());
            send();
        }).bounds(x + w / 2 + 2, y + 52, w / 2 - 2, 20).build();
        addRenderableWidget(particlesButton);
        animationButton = Button.builder(animationLabel(), b -> {
            animation = !animation;
            b.setMessage(animationLabel());
            send();
        }).bounds(x, y + 78, w / 2 - 2, 20).build();
        addRenderableWidget(animationButton);
        delayButton = Button.builder(delayLabel(), b -> {
            delay = !delay;
            b.setMessage(delayLabel());
            send();
        }).bounds(x + w / 2 + 2, y + 78, w / 2 - 2, 20).build();
        addRenderableWidget(delayButton);
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(x + w / 2 - 50, y + 106, 100, 20).build());
        // The region runs from the title row at height / 2 - 80 down to the Done button's bottom
        // edge at y + 126 (its top at y + 106 plus its height of 20).
        includeBounds(x, height / 2 - 80, x + w, y + 126);
        finishFit();
    }

    private Component soundLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.sound"), sound);
    }

    private Component particlesLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.particles"), particles);
    }

    private Component animationLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.animation"), animation);
    }

    private Component delayLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.delay"), delay);
    }

    private Component modeLabel() {
        return Component.translatable("message.coasterfins.mode", Component.translatable("mode.coasterfins." + mode.key()));
    }

    private String valueTitle() {
        // BRAKE mode labels the value as a speed, and every other mode labels it as a strength.
        return Component.translatable(mode == FinMode.BRAKE ? "coasterfins.speed.label" : "coasterfins.strength.label").getString();
    }

    @Override
    protected void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 80, 0xffffff);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }

    private void send() {
        // Every change sends the full state, not just the field that changed, so the server always
        // gets a complete set of settings.
        PacketDistributor.sendToServer(new AdjustStrengthPayload(anchorPos, strength, mode.key(), sound, particles, animation, delay));
    }

    /** Maps the slider's 0..1 value onto strengths 1..100. */
    private final class StrengthSlider extends AbstractSliderButton {
        StrengthSlider(int x, int y, int w, int h) {
            // The starting position inverts the applyValue mapping: strength 1 gives 0.0, strength
            // 100 gives 1.0, and strength 50 gives 49 / 99 ≈ 0.495.
            super(x, y, w, h, Component.empty(), (AnchorStrengthScreen.this.strength - 1) / 99.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(valueTitle() + ": " + strength));
        }

        @Override
        protected void applyValue() {
            // The value is rounded to the nearest step, so value 0.5 gives 1 + round(49.5) = 51. A
            // packet goes out only when the whole-number strength changes, so small drags within
            // one step send nothing.
            int next = 1 + (int) Math.round(value * 99.0);
            if (next != strength) {
                strength = next;
                send();
            }
        }
    }
}
