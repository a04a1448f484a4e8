package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.CartSupportRivets;
import dev.garbetra.coasterfins.network.CartSupportRivetActionPayload;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The cart support editor: places or removes the support rivet on one cart and moves its attach
 * point (offset from the host block centre, face, Y rotation). Each edit of a placed rivet is sent
 * at once as a {@link CartSupportRivetActionPayload}; the server answers with the state it applied,
 * which comes back through {@link #apply}.
 */
public class CartSupportRivetScreen extends FitScreen {
    /** Width of the menu column. */
    private static final int W = 200;
    /** Vertical gap between menu rows. */
    private static final int GAP = 22;
    /** Offsets move in steps of 1/8 block, which print exactly with three decimals. */
    private static final double OFFSET_STEP = 0.125;

    /** The cart being edited; ClientCallsImpl reuses this screen only for the same cart. */
    public final UUID cartId;
    private boolean placed;
    private final double[] offset = new double[3]; // x, y, z in blocks from the host block centre
    private int face;                              // Direction ordinal, 0..5
    private int rotation;                          // degrees, 0..359

    private Button placedButton;
    private Button faceButton;
    private final OffsetSlider[] offsetSliders = new OffsetSlider[3];
    private RotationSlider rotationSlider;

    public CartSupportRivetScreen(UUID cartId, boolean placed, double ox, double oy, double oz, int face,
            int rotation) {
        super(Component.translatable("menu.coasterfins.cart_support.title"));
        this.cartId = cartId;
        this.placed = placed;
        setValues(ox, oy, oz, face, rotation);
    }

    /**
     * Shows the state the server answered with, updating the open widgets in place. An unplaced
     * rivet has no attach point on the server, so its answer carries only defaults; the values
     * set up for the next placement are then kept.
     */
    public void apply(boolean placed, double ox, double oy, double oz, int face, int rotation) {
        this.placed = placed;
        if (placed) setValues(ox, oy, oz, face, rotation);
        refresh();
    }

    private void setValues(double ox, double oy, double oz, int face, int rotation) {
        offset[0] = CartSupportRivets.clampOffset(ox);
        offset[1] = CartSupportRivets.clampOffset(oy);
        offset[2] = CartSupportRivets.clampOffset(oz);
        this.face = CartSupportRivets.faceFromOrdinal(face).ordinal();
        this.rotation = CartSupportRivets.wrapRotation(rotation);
    }

    @Override
    protected void init() {
        int x = (width - W) / 2;
        int top = height / 2 - 80;

        placedButton = Button.builder(placedLabel(), b -> {
            // Placing takes a support rivet from the inventory; the server's answer tells whether it
            // worked.
            placed = !placed;
            b.setMessage(placedLabel());
            send();
        }).bounds(x, top, W, 20).build();
        addRenderableWidget(placedButton);
        faceButton = Button.builder(faceLabel(), b -> {
            // Shift steps backward through the six faces.
            face = Math.floorMod(face + (Screen.hasShiftDown() ? -1 : 1), Direction.values().length);
            b.setMessage(faceLabel());
            sendIfPlaced();
        }).bounds(x, top + GAP, W, 20).build();
        addRenderableWidget(faceButton);
        for (int axis = 0; axis < 3; axis++) {
            offsetSliders[axis] = new OffsetSlider(x, top + (2 + axis) * GAP, W, 20, axis);
            addRenderableWidget(offsetSliders[axis]);
        }
        rotationSlider = new RotationSlider(x, top + 5 * GAP, W, 20);
        addRenderableWidget(rotationSlider);

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(x + W / 2 - 50, top + 7 * GAP, 100, 20).build());

        // The fitted area spans from the title row down to the bottom of the Done button.
        includeBounds(x, height / 2 - 96, x + W, top + 7 * GAP + 20);
        finishFit();
    }

    /** Puts the current values on the widgets, if the screen has been laid out yet. */
    private void refresh() {
        if (placedButton == null) return;
        placedButton.setMessage(placedLabel());
        faceButton.setMessage(faceLabel());
        for (OffsetSlider slider : offsetSliders) slider.show();
        rotationSlider.show();
    }

    private Component placedLabel() {
        return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.cart_support.placed"), placed);
    }

    private Component faceLabel() {
        return Component.translatable("menu.coasterfins.cart_support.face", Component.translatable(
                "menu.coasterfins.cart_support.face." + Direction.values()[face].getSerializedName()));
    }

    @Override
    protected void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 96, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Edits of an unplaced rivet stay on this screen: there is nothing on the server to move yet,
     * and placing sends them all.
     */
    private void sendIfPlaced() {
        if (placed) send();
    }

    private void send() {
        PacketDistributor.sendToServer(new CartSupportRivetActionPayload(cartId, placed,
                offset[0], offset[1], offset[2], face, rotation));
    }

    /**
     * Whether the given slider has the focus: the user is moving it, so an answer (which carries a
     * value it already passed) does not pull it back from under the mouse.
     */
    private boolean inUse(AbstractSliderButton slider) {
        return getFocused() == slider;
    }

    /** One offset axis over OFFSET_MIN..OFFSET_MAX, in 1/8 block steps. */
    private final class OffsetSlider extends AbstractSliderButton {
        private final int axis;

        OffsetSlider(int x, int y, int w, int h, int axis) {
            super(x, y, w, h, Component.empty(), offsetFraction(CartSupportRivetScreen.this.offset[axis]));
            this.axis = axis;
            updateMessage();
        }

        void show() {
            if (inUse(this)) return;
            value = offsetFraction(offset[axis]);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("menu.coasterfins.cart_support.offset_" + "xyz".charAt(axis),
                    String.format(Locale.ROOT, "%.3f", offset[axis])));
        }

        @Override
        protected void applyValue() {
            // e.g. a fraction of 0.5 gives 0.0, 0.504 gives 0.125 (one step of the 256).
            double next = CartSupportRivets.OFFSET_MIN + Math.round(value
                    * (CartSupportRivets.OFFSET_MAX - CartSupportRivets.OFFSET_MIN) / OFFSET_STEP) * OFFSET_STEP;
            // Drag movement within the same step sends nothing.
            if (next != offset[axis]) {
                offset[axis] = next;
                sendIfPlaced();
            }
        }
    }

    /** Maps an offset to the slider's [0,1] fill fraction. */
    private static double offsetFraction(double offset) {
        return Mth.clamp((offset - CartSupportRivets.OFFSET_MIN)
                / (CartSupportRivets.OFFSET_MAX - CartSupportRivets.OFFSET_MIN), 0, 1);
    }

    /** The Y rotation in whole degrees, 0..359. */
    private final class RotationSlider extends AbstractSliderButton {
        RotationSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.empty(), CartSupportRivetScreen.this.rotation / 359.0);
            updateMessage();
        }

        void show() {
            if (inUse(this)) return;
            value = rotation / 359.0;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("menu.coasterfins.cart_support.rotation", rotation));
        }

        @Override
        protected void applyValue() {
            int next = (int) Math.round(value * 359.0);
            if (next != rotation) {
                rotation = next;
                sendIfPlaced();
            }
        }
    }
}
