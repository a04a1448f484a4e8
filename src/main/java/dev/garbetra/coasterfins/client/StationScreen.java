/*
 * Builds the Station container screen: a textured panel with translated row labels, a confirm
 * button that closes the container, and a dispatch strip of one toggle and three sliders set above
 * the player inventory. init copies the dispatch tuning from the menu's block entity into four
 * fields. The widgets edit those fields, and every change sends all four values together through
 * sendDispatch. Drawing and mouse input both pass through a GuiFit. Presses on an active slider go
 * straight to it, and it stays focused so that drags and the release reach it.
 */
package dev.garbetra.coasterfins.client;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.menu.StationMenu;
import dev.garbetra.coasterfins.network.SetStationDispatchPayload;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Station menu: a textured panel with the parameter labels, the player automated dispatch
 * toggle and sliders below it, and the player's normal inventory at the bottom.
 */
public class StationScreen extends AbstractSimiContainerScreen<StationMenu> {

    private static final ResourceLocation TEXTURE = CoasterFins.id("textures/gui/station.png");
    /** Width of the textured panel above the inventory (the panel is 176x144). */
    private static final int PANEL_W = 176;
    /** Panel row labels. */
    private static final String[] LABELS = {
            "menu.coasterfins.station.occupied",
            "menu.coasterfins.station.weight",
            "menu.coasterfins.station.bars",
            "menu.coasterfins.station.pre",
    };

    /**
     * Maps screen-space mouse coordinates into the panel's scaled space (x/y for doubles, xi/yi
     * for ints) and supplies the scale used to divide drag deltas; it is recaptured at the end of
     * each init.
     */
    private final GuiFit fit = new GuiFit();
    /**
     * Reset to an empty list on every init and returned as is by getExtraAreas.
     */
    private java.util.List<Rect2i> extraAreas = java.util.List.of();

    // --- Player automated dispatch tuning (mirrors the BE's stored values) ---
    private boolean dispatchEnabled;
    /**
     * These defaults only survive when the menu has no block entity; each lies inside its slider's
     * range (threshold 1-15, delay 0-15, cooldown 0-30).
     */
    private int threshold = 3;
    private int delaySeconds = 3;
    private int cooldownSeconds = 5;
    /**
     * The toggle's callback uses the three slider fields; they are assigned later in the same
     * init, before any click can reach the button.
     */
    private net.minecraft.client.gui.components.Button dispatchButton;
    private net.minecraft.client.gui.components.AbstractSliderButton thresholdSlider;
    private net.minecraft.client.gui.components.AbstractSliderButton delaySlider;
    private net.minecraft.client.gui.components.AbstractSliderButton cooldownSlider;

    public StationScreen(StationMenu container, Inventory inv, net.minecraft.network.chat.Component title) {
        super(container, inv, title);
    }

    @Override
    protected void init() {
        // Height 240 is the 144 panel plus a 92 strip and a 4 gap, so the inventory drawn at
        // topPos + 240 in renderBg sits right below the sliders.
        setWindowSize(PANEL_W, 240 + AllGuiTextures.PLAYER_INVENTORY.getHeight());
        setWindowOffset(1, 0);
        // Runs after setWindowSize so the leftPos and topPos used by every widget below come from
        // the new size.
        super.init();

        // Pull the current dispatch tuning from the synced block entity into the widget fields.
        StationBlockEntity be = (StationBlockEntity) menu.contentHolder;
        // With no block entity the fields keep their defaults, and the toggle starts off.
        if (be != null) {
            dispatchEnabled = be.isDispatchEnabled();
            threshold = be.getDispatchThreshold();
            delaySeconds = be.getDispatchDelaySeconds();
            cooldownSeconds = be.getDispatchCooldownSeconds();
        }

        // Confirm in the panel's bottom-right corner.
        IconButton confirm = new IconButton(leftPos + PANEL_W - 28, topPos + 144 - 22, AllIcons.I_CONFIRM);
        // Closing only happens when a client player exists; otherwise the click does nothing.
        confirm.withCallback(() -> {
            if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        });
        addRenderableWidget(confirm);

        // Player automated dispatch section: a toggle button plus three sliders, stacked below the
        // panel in the strip reserved above the inventory.
        int x = leftPos + 8;
        // The strip starts 4 below the panel (y offset 148) with rows 22 apart: 148, 170, 192,
        // 214, so the last 20-high slider ends at 234, inside the 240 where the inventory begins.
        int w = 160;
        int y = topPos + 144 + 4;
        dispatchButton = net.minecraft.client.gui.components.Button
                .builder(dispatchLabel(), b -> {
                    // One click flips the flag, relabels the button, enables or disables all three
                    // sliders to match, then sends the new state.
                    dispatchEnabled = !dispatchEnabled;
                    b.setMessage(dispatchLabel());
                    thresholdSlider.active = dispatchEnabled;
                    delaySlider.active = dispatchEnabled;
                    cooldownSlider.active = dispatchEnabled;
                    sendDispatch();
                })
                .bounds(x, y, w, 20).build();
        addRenderableWidget(dispatchButton);
        // Each slider is built after the fields are loaded, so its knob starts at the stored
        // value.
        thresholdSlider = new ThresholdSlider(x, y + 22, w, 20);
        // An inactive slider is skipped by mouseClicked's routing, so disabled sliders cannot be
        // dragged.
        thresholdSlider.active = dispatchEnabled;
        addRenderableWidget(thresholdSlider);
        delaySlider = new DelaySlider(x, y + 44, w, 20);
        delaySlider.active = dispatchEnabled;
        addRenderableWidget(delaySlider);
        cooldownSlider = new CooldownSlider(x, y + 66, w, 20);
        cooldownSlider.active = dispatchEnabled;
        addRenderableWidget(cooldownSlider);

        extraAreas = java.util.List.of();
        // Must come after the window size and widgets are set so the fit captures the final panel
        // bounds.
        fit.recapturePanel(leftPos, topPos, imageWidth, imageHeight, width, height);
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The push/pop pair keeps the fit transform from leaking into later drawing.
        graphics.pose().pushPose();
        fit.apply(graphics);
        // Mouse coordinates are mapped into panel space so hover tests match the scaled widgets.
        super.render(graphics, fit.xi(mouseX), fit.yi(mouseY), partialTick);
        graphics.pose().popPose();
    }

    /**
     * Combines the translated dispatch name with the standard on/off option text for the current
     * flag.
     */
    private net.minecraft.network.chat.Component dispatchLabel() {
        return net.minecraft.network.chat.CommonComponents.optionStatus(
                net.minecraft.network.chat.Component.translatable("menu.coasterfins.station.dispatch"),
                dispatchEnabled);
    }

    /** Push the current dispatch tuning to the server for this station. */
    private void sendDispatch() {
        // Without a block entity nothing is sent, though the local fields still change.
        if (menu.contentHolder == null) return;
        // All four values go every time, so any single change carries the full tuning to the
        // server.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new SetStationDispatchPayload(
                ((StationBlockEntity) menu.contentHolder).getBlockPos(),
                dispatchEnabled, threshold, delaySeconds, cooldownSeconds));
    }

    @Override
    protected void renderBg(net.minecraft.client.gui.GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The inventory texture is centred horizontally in the window.
        int invX = getLeftOfCentered(AllGuiTextures.PLAYER_INVENTORY.getWidth());
        // Leave a strip between the panel and the inventory for the dispatch toggle + sliders.
        int invY = topPos + 144 + 92 + 4;
        // invY works out to topPos + 240, the same 240 reserved in init.
        renderPlayerInventory(graphics, invX, invY);

        // The bespoke control panel above the inventory.
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, PANEL_W, 144, 256, 256);

        // The title is centred on the panel, at x offset 88 (half of 176).
        graphics.drawCenteredString(font, title, leftPos + PANEL_W / 2, topPos + 4, 0x3A2411);

        // Param row labels.
        for (int i = 0; i < LABELS.length; i++) {
            // Rows begin 22 below the top, 26 apart, plus 5, giving y offsets 27, 53, 79 and 105
            // for the four labels.
            int labelY = topPos + 22 + i * 26 + 5;
            graphics.drawString(font, net.minecraft.network.chat.Component.translatable(LABELS[i]), leftPos + 8, labelY, 0xE0E0E0, false);
        }
    }

    /** No extra areas beyond the panel. */
    public java.util.List<net.minecraft.client.renderer.Rect2i> getExtraAreas() { return extraAreas; }

    // --- Slider mouse routing -----------------------------------------------------------------
    // Clicks on an active slider are routed to it directly and start a drag that ends on release;
    // every other widget stays on the default path. Mouse coords come in screen space and are
    // unmapped to the panel's scaled space first (GuiFit).

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Converted first so sliderAt and every widget test use panel-space positions.
        mouseX = fit.x(mouseX);
        mouseY = fit.y(mouseY);
        net.minecraft.client.gui.components.AbstractSliderButton slider = sliderAt(mouseX, mouseY);
        // A press on an inactive slider, or on no slider, falls through to the default path.
        if (slider != null && slider.active) {
            setFocused(slider);
            // Focus is set for any button, but only a left press starts a drag; mouseDragged and
            // mouseReleased find the slider through getFocused.
            if (button == 0) setDragging(true);
            return slider.mouseClicked(mouseX, mouseY, button);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        mouseX = fit.x(mouseX);
        mouseY = fit.y(mouseY);
        // Deltas are rescaled as well as positions: at scale 0.5, a 10-pixel screen drag becomes a
        // 20-pixel panel drag.
        dragX /= fit.scale();
        dragY /= fit.scale();
        // Only a focused, active slider takes the drag; anything else uses the default handling.
        if (getFocused() instanceof net.minecraft.client.gui.components.AbstractSliderButton slider && slider.active) {
            return slider.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        mouseX = fit.x(mouseX);
        mouseY = fit.y(mouseY);
        // Dragging is cleared first; the focused slider is told of the release, and super still
        // runs and supplies the result.
        setDragging(false);
        if (getFocused() instanceof net.minecraft.client.gui.components.AbstractSliderButton slider) {
            slider.mouseReleased(mouseX, mouseY, button);
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** The dispatch slider under the cursor, or {@code null}. */
    private net.minecraft.client.gui.components.AbstractSliderButton sliderAt(double mouseX, double mouseY) {
        // Sliders are 20 high in rows 22 apart, so at most one matches; the null checks cover
        // input arriving before init.
        if (thresholdSlider != null && thresholdSlider.isMouseOver(mouseX, mouseY)) return thresholdSlider;
        if (delaySlider != null && delaySlider.isMouseOver(mouseX, mouseY)) return delaySlider;
        if (cooldownSlider != null && cooldownSlider.isMouseOver(mouseX, mouseY)) return cooldownSlider;
        return null;
    }

    /** Threshold 1-15, sent on each change. */
    private final class ThresholdSlider extends net.minecraft.client.gui.components.AbstractSliderButton {
        ThresholdSlider(int x, int y, int w, int h) {
            // Maps 1-15 onto 0-1: a threshold of 3 starts the knob at 2/14, about 0.143.
            super(x, y, w, h, net.minecraft.network.chat.Component.empty(), (threshold - 1) / 14.0);
            updateMessage();
        }
        @Override protected void updateMessage() {
            setMessage(net.minecraft.network.chat.Component.translatable("menu.coasterfins.station.threshold", threshold));
        }
        @Override protected void applyValue() {
            // A value of 0.5 gives round(7.0) = 7, plus 1 = 8; the clamp holds the result in 1-15.
            int next = 1 + (int) Math.round(value * 14.0);
            next = net.minecraft.util.Mth.clamp(next, 1, 15);
            // Only a change of whole step sends, so dragging within one step sends nothing.
            if (next != threshold) { threshold = next; sendDispatch(); }
        }
    }

    /** Delay 0-15 s, sent on each change. */
    private final class DelaySlider extends net.minecraft.client.gui.components.AbstractSliderButton {
        DelaySlider(int x, int y, int w, int h) {
            // A delay of 3 starts the knob at 3/15 = 0.2.
            super(x, y, w, h, net.minecraft.network.chat.Component.empty(), delaySeconds / 15.0);
            updateMessage();
        }
        @Override protected void updateMessage() {
            setMessage(net.minecraft.network.chat.Component.translatable("menu.coasterfins.station.delay", delaySeconds));
        }
        @Override protected void applyValue() {
            // A value of 0.2 gives round(3.0) = 3 seconds.
            int next = (int) Math.round(value * 15.0);
            next = net.minecraft.util.Mth.clamp(next, 0, 15);
            if (next != delaySeconds) { delaySeconds = next; sendDispatch(); }
        }
    }

    /** Cooldown 0-30 s, sent on each change. */
    private final class CooldownSlider extends net.minecraft.client.gui.components.AbstractSliderButton {
        CooldownSlider(int x, int y, int w, int h) {
            // A cooldown of 5 starts the knob at 5/30, about 0.167.
            super(x, y, w, h, net.minecraft.network.chat.Component.empty(), cooldownSeconds / 30.0);
            updateMessage();
        }
        @Override protected void updateMessage() {
            setMessage(net.minecraft.network.chat.Component.translatable("menu.coasterfins.station.cooldown", cooldownSeconds));
        }
        @Override protected void applyValue() {
            // A value of 0.5 gives round(15.0) = 15 seconds; the clamp holds 0-30.
            int next = (int) Math.round(value * 30.0);
            next = net.minecraft.util.Mth.clamp(next, 0, 30);
            if (next != cooldownSeconds) { cooldownSeconds = next; sendDispatch(); }
        }
    }
}
