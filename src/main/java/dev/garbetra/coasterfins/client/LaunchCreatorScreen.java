/*
 * Shows an editor for one anchor's launch settings: type, a strength value, a fin mode, and sound,
 * particle, animation and delay toggles. Which rows exist depends on the current LaunchKind, so
 * changes to kind or mode rebuild the widgets, while toggles only relabel their own button. Every
 * change goes through send, which applies the settings to the client level when one exists and
 * always sends a SetLaunchKindPayload to the server. The nested slider reads and writes the
 * screen's strength field directly and calls send only when the whole-number value changes.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.LaunchKind;
import dev.garbetra.coasterfins.logic.LaunchKindSwitch;
import dev.garbetra.coasterfins.network.SetLaunchKindPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

public class LaunchCreatorScreen extends FitScreen {
    /**
     * Final, so one screen always edits the same anchor, and every update sent carries this
     * position.
     */
    private final BlockPos anchorPos;
    private LaunchKind kind;
    private int strength;
    private FinMode mode;
    private boolean sound;
    private boolean particles;
    private boolean animation;
    private boolean delay;
    private int titleY;

    public LaunchCreatorScreen(
            BlockPos anchorPos,
            LaunchKind kind,
            int strength,
            FinMode mode,
            boolean sound,
            boolean particles,
            boolean animation,
            boolean delay) {
        super(Component.translatable("menu.coasterfins.launch_creator.title"));
        this.anchorPos = anchorPos;
        // A null kind or mode falls back to TRACK_CONTROL or BOOST. Strength is clamped to 1..100
        // so the slider's starting value, (strength - 1) / 99, stays within 0..1; for example, 150
        // becomes 100, which gives 1.0.
        this.kind = kind == null ? LaunchKind.TRACK_CONTROL : kind;
        this.strength = Mth.clamp(strength, 1, 100);
        this.mode = mode == null ? FinMode.BOOST : mode;
        this.sound = sound;
        this.particles = particles;
        this.animation = animation;
        this.delay = delay;
    }

    @Override
    protected void init() {
        // The column is 200 pixels wide and centred. The first row starts 80 pixels above the
        // middle of the screen, each row takes 26 pixels (a 20-pixel widget plus a 6-pixel gap),
        // and the title sits 16 pixels above the first row.
        int w = 200;
        int x = (this.width - w) / 2;
        int y = this.height / 2 - 80;
        this.titleY = y - 16;

        // Cycling the kind rebuilds the screen rather than relabelling, because the kind decides
        // which rows exist below this one.
        this.addRenderableWidget(Button.builder(this.typeLabel(), b -> {
            this.kind = this.kind.next();
            this.send();
            this.rebuildWidgets();
        }).bounds(x, y, w, 20).build());
        y += 26;

        // The slider and the mode-dependent rows are added only for kinds that support them, so
        // later rows move up when they are absent.
        if (this.kind.hasStrengthSlider()) {
            this.addRenderableWidget(new StrengthSlider(x, y, w, 20));
            y += 26;
        }

        if (this.kind.hasModeAndAnimation()) {
            this.addRenderableWidget(Button.builder(this.modeLabel(), b -> {
                this.mode = this.mode.next();
                this.send();
                // Rebuilt, not relabelled, so the slider's title follows the mode (brake sets a speed).
                this.rebuildWidgets();
            }).bounds(x, y, w, 20).build());
            y += 26;
        }

        // Paired toggles split the width into two 98-pixel halves with a 4-pixel gap, the second
        // starting at x + 102. Each relabels itself in place because toggling changes no layout.
        this.addRenderableWidget(Button.builder(this.soundLabel(), b -> {
            this.sound = !this.sound;
            b.setMessage(this.soundLabel());
            this.send();
        }).bounds(x, y, w / 2 - 2, 20).build());
        this.addRenderableWidget(Button.builder(this.particlesLabel(), b -> {
            this.particles = !this.particles;
            b.setMessage(this.particlesLabel());
            this.send();
        }).bounds(x + w / 2 + 2, y, w / 2 - 2, 20).build());
        y += 26;

        if (this.kind.hasModeAndAnimation()) {
            this.addRenderableWidget(Button.builder(this.animationLabel(), b -> {
                this.animation = !this.animation;
                b.setMessage(this.animationLabel());
                this.send();
            }).bounds(x, y, w / 2 - 2, 20).build());
            this.addRenderableWidget(Button.builder(this.delayLabel(), b -> {
                this.delay = !this.delay;
                b.setMessage(this.delayLabel());
                this.send();
            }).bounds(x + w / 2 + 2, y, w / 2 - 2, 20).build());
            y += 26;
        }

        // Centred under the column: x + 100 - 50 for a 100-pixel button.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(x + w / 2 - 50, y, 100, 20).build());

        // The fitted area runs from the title line down to the bottom of Done, and finishFit runs
        // only after every widget is added.
        this.includeBounds(x, this.titleY, x + w, y + 20);
        this.finishFit();
    }

    private Component typeLabel() {
        return Component.translatable("menu.coasterfins.launch_creator.type",
                Component.translatable("menu.coasterfins.launch_kind." + this.kind.key()));
    }

    private Component modeLabel() {
        return Component.translatable("message.coasterfins.mode",
                Component.translatable("mode.coasterfins." + this.mode.key()));
    }

    private Component soundLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.sound"), this.sound);
    }

    private Component particlesLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.particles"), this.particles);
    }

    private Component animationLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.animation"), this.animation);
    }

    private Component delayLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.delay"), this.delay);
    }

    /**
     * Picks the slider caption. Track control in brake mode shows a speed label, other
     * track-control modes show a strength label, and every other kind uses the hydraulic launch
     * label.
     */
    private String valueTitle() {
        if (this.kind == LaunchKind.TRACK_CONTROL && this.mode == FinMode.BRAKE) {
            return Component.translatable("coasterfins.speed.label").getString();
        }
        if (this.kind == LaunchKind.TRACK_CONTROL) {
            return Component.translatable("coasterfins.strength.label").getString();
        }
        return Component.translatable("coasterfins.hydraulic_launch.strength").getString();
    }

    @Override
    protected void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        // Drawn after the fitted content, so the title sits on top of it.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.titleY, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    /**
     * Builds the local snapshot and the packet from the same current fields, so both always carry
     * identical values.
     */
    private void send() {
        if (this.minecraft != null && this.minecraft.level != null) {
            LaunchKindSwitch.applySettings(
                    this.minecraft.level, this.anchorPos,
                    new LaunchKindSwitch.Snapshot(this.kind, this.strength, this.mode,
                            this.sound, this.particles, this.animation, this.delay),
                    null);
        }
        // Sent even when there is no client level, with kind and mode encoded as their key
        // strings.
        PacketDistributor.sendToServer(new SetLaunchKindPayload(
                this.anchorPos, this.kind.key(), this.strength, this.mode.key(),
                this.sound, this.particles, this.animation, this.delay));
    }

    /**
     * Maps the slider's 0..1 value onto strength 1..100 and shares the screen's state instead of
     * keeping its own.
     */
    private final class StrengthSlider extends AbstractSliderButton {
        StrengthSlider(int x, int y, int w, int h) {
            // Starts at the position of the current strength: 1 maps to 0.0 and 100 maps to 1.0.
            super(x, y, w, h, Component.empty(),
                    (LaunchCreatorScreen.this.strength - 1) / 99.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(LaunchCreatorScreen.this.valueTitle()
                    + ": " + LaunchCreatorScreen.this.strength));
        }

        @Override
        protected void applyValue() {
            // Example: a value of 0.5 gives 1 + round(49.5) = 51.
            int next = 1 + (int) Math.round(this.value * 99.0);
            // Dragging within one step changes nothing, so no packet is sent until the integer
            // actually changes.
            if (next != LaunchCreatorScreen.this.strength) {
                LaunchCreatorScreen.this.strength = next;
                LaunchCreatorScreen.this.send();
            }
        }
    }
}
