/*
 * Client screen with two toggle buttons, one for the drive tires' sound and one for their
 * particles, plus a Done button. Each toggle flips its local flag, relabels its own button and
 * sends the anchor position with both current flags to the server. Every click therefore carries
 * the full state, not just the change. The widgets are laid out around the screen centre, and
 * includeBounds with finishFit from FitScreen fit that area.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.network.AdjustDriveTiresPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Settings for the drive tires: drive sound and tire particles toggles.
 */
public class DriveTiresScreen extends FitScreen {
    /**
     * Identifies which drive tires the server should change. The two flags start from the values
     * passed by the opener and are then kept locally.
     */
    private final BlockPos anchorPos;
    private boolean sound;
    private boolean particles;

    public DriveTiresScreen(BlockPos anchorPos, boolean sound, boolean particles) {
        super(Component.translatable("menu.coasterfins.drive_tires.title"));
        this.anchorPos = anchorPos;
        this.sound = sound;
        this.particles = particles;
    }

    @Override
    protected void init() {
        int w = 200;
        // Centres a 200-wide row 24 above the middle. For a width of 400, x is 100, the sound
        // button spans 100–197 and the particles button starts at 202, each 98 wide with a 4-pixel
        // gap.
        int x = (width - w) / 2;
        int y = height / 2 - 24;

        addRenderableWidget(Button.builder(soundLabel(), b -> {
            sound = !sound;
            b.setMessage(soundLabel());
            send();
        }).bounds(x, y, w / 2 - 2, 20).build());

        addRenderableWidget(Button.builder(particlesLabel(), b -> {
            particles = !particles;
            b.setMessage(particlesLabel());
            send();
        }).bounds(x + w / 2 + 2, y, w / 2 - 2, 20).build());

        // Done only closes the screen; each toggle has already sent its state.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(x + w / 2 - 50, y + 26, 100, 20).build());

        // The fitted area runs from the title row at height/2-40 down to the bottom of Done at
        // y+46 (y+26 plus its 20 height).
        includeBounds(x, height / 2 - 40, x + w, y + 46);
        finishFit();
    }

    private Component soundLabel() {
        // optionStatus joins the label with an on/off state for the current flag.
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.sound"), sound);
    }

    private Component particlesLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.span.particles"), particles);
    }

    @Override
    protected void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 40, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    private void send() {
        // Both flags are always sent together, so the server receives both current settings on
        // every click.
        PacketDistributor.sendToServer(new AdjustDriveTiresPayload(anchorPos, sound, particles));
    }
}
