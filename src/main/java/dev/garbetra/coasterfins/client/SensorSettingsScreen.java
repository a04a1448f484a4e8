/*
 * A small settings screen keeps local copies of a sensor's three flags and shows one toggle button
 * for each, plus a Done button. Each click flips its local flag, relabels that button and sends
 * the server a payload with the sensor position and the new value. The layout is registered with
 * includeBounds before finishFit is called.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.network.ToggleSensorPlatesPayload;
import dev.garbetra.coasterfins.network.ToggleSensorSoundPayload;
import dev.garbetra.coasterfins.network.ToggleSensorWeightPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Feature-toggle screen for a Coaster Sensor (opened by right-clicking it bare-handed). */
public class SensorSettingsScreen extends FitScreen {

    private final BlockPos sensorPos;
    /**
     * These start from the block entity's values when the screen opens and are never re-read, so
     * they reflect only that snapshot plus this screen's own clicks.
     */
    private boolean soundEnabled;
    private boolean weightMode;
    private boolean platesEnabled;
    private Button soundButton;
    private Button weightButton;
    private Button platesButton;

    public SensorSettingsScreen(final BlockPos sensorPos, final boolean soundEnabled,
                                final boolean weightMode, final boolean platesEnabled) {
        super(Component.translatable("menu.coasterfins.sensor.title"));
        this.sensorPos = sensorPos;
        this.soundEnabled = soundEnabled;
        this.weightMode = weightMode;
        this.platesEnabled = platesEnabled;
    }

    @Override
    protected void init() {
        final int w = 200;
        // Centres a 200-wide column; with width 400 and height 300, x is 100 and y is 116, so the
        // rows sit at 116, 140 and 164, and Done sits at 192.
        final int x = (this.width - w) / 2;
        final int y = this.height / 2 - 34;

        this.soundButton = Button.builder(this.soundLabel(), b -> {
            this.soundEnabled = !this.soundEnabled;
            b.setMessage(this.soundLabel());
            // The payload carries the resulting value rather than a toggle request, so the server
            // receives the state the label now shows.
            PacketDistributor.sendToServer(new ToggleSensorSoundPayload(this.sensorPos, this.soundEnabled));
        }).bounds(x, y, w, 20).build();
        this.addRenderableWidget(this.soundButton);

        this.weightButton = Button.builder(this.weightLabel(), b -> {
            this.weightMode = !this.weightMode;
            b.setMessage(this.weightLabel());
            PacketDistributor.sendToServer(new ToggleSensorWeightPayload(this.sensorPos, this.weightMode));
        }).bounds(x, y + 24, w, 20).build();
        this.addRenderableWidget(this.weightButton);

        this.platesButton = Button.builder(this.platesLabel(), b -> {
            this.platesEnabled = !this.platesEnabled;
            b.setMessage(this.platesLabel());
            PacketDistributor.sendToServer(new ToggleSensorPlatesPayload(this.sensorPos, this.platesEnabled));
        }).bounds(x, y + 48, w, 20).build();
        this.addRenderableWidget(this.platesButton);

        // Done is 100 wide and starts at x + 50, which centres it under the 200-wide toggles.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(x + w / 2 - 50, y + 76, 100, 20).build());
        // The top edge matches the title's y (height / 2 - 56), and y + 96 equals Done's bottom
        // edge (y + 76 + 20), so the bounds cover the title through the last button.
        this.includeBounds(x, this.height / 2 - 56, x + w, y + 96);
        this.finishFit();
    }

    /**
     * optionStatus pairs the translated label with an on/off status for the current flag, and the
     * click handlers call it again after each flip.
     */
    private Component soundLabel() {
        return CommonComponents.optionStatus(
                Component.translatable("menu.coasterfins.sensor.sound"), this.soundEnabled);
    }

    private Component weightLabel() {
        return CommonComponents.optionStatus(
                Component.translatable("menu.coasterfins.sensor.weight"), this.weightMode);
    }

    private Component platesLabel() {
        return CommonComponents.optionStatus(
                Component.translatable("menu.coasterfins.sensor.plates"), this.platesEnabled);
    }

    @Override
    protected void renderFitted(final GuiGraphics graphics, final int mouseX, final int mouseY,
                                final float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        // The title is drawn after the superclass render, at the same y used as the top of the
        // included bounds.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 56, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
