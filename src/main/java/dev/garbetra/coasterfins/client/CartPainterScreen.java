package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.network.SetPainterColorsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The cart colour picker: three rows of 16 swatches for the primary, secondary and tertiary colour,
 * scaled to fit by the {@link FitScreen} host. Choosing a swatch updates that row and sends all three
 * colours to the server in one packet.
 */
public class CartPainterScreen extends FitScreen {

    /** The selectable swatches, 0xRRGGBB. */
    private static final int[] PALETTE = {
        0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA, 0xFED83D, 0x80C71F, 0xF38BAA, 0x474F52,
        0x9D9D97, 0x169C9C, 0x8932B8, 0x3C44AA, 0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21
    };

    /**
     * Grid width is 16 * 16 + 15 * 2 = 286 pixels.
     */
    private static final int SWATCH = 16;
    private static final int GAP = 2;
    private static final int COLS = PALETTE.length; // one row each = 16
    /** The hand the cart sits in, so the server can re-read that exact cart (main vs off hand). */
    private final InteractionHand hand;
    private int primary; // 0xRRGGBB — the selected primary colour
    private int secondary; // 0xRRGGBB — the selected secondary colour
    private int tertiary; // 0xRRGGBB — the selected tertiary colour
    private int gridX;
    private int primaryRowY;
    private int secondaryRowY;
    private int tertiaryRowY;

    public CartPainterScreen(InteractionHand hand, int primary, int secondary, int tertiary) {
        super(Component.translatable("menu.coasterfins.painter.title"));
        this.hand = hand;
        // Alpha is stripped so the value can equal a PALETTE entry in drawRow. A colour not in
        // PALETTE leaves that row with no highlighted swatch.
        this.primary = primary & 0xFFFFFF;
        this.secondary = secondary & 0xFFFFFF;
        this.tertiary = tertiary & 0xFFFFFF;
    }

    @Override
    protected void init() {
        int gridW = COLS * SWATCH + (COLS - 1) * GAP;
        gridX = (this.width - gridW) / 2;
        int centerY = this.height / 2;
        // Rows start 42 pixels apart: 16 for the swatches, with the label drawn 11 above each row.
        primaryRowY = centerY - 52;
        secondaryRowY = centerY - 10;
        tertiaryRowY = centerY + 32;

        // Done sits below the last row.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
            .bounds(this.width / 2 - 50, tertiaryRowY + SWATCH + 22, 100, 20).build());

        // The bounds run from the title line at centre - 92 down to the Done button's bottom edge
        // at tertiaryRowY + 58.
        includeBounds(gridX, this.height / 2 - 92, gridX + gridW, tertiaryRowY + SWATCH + 42);
        finishFit();
    }

    @Override
    protected boolean mouseClickedFitted(double mouseX, double mouseY, int button) {
        // Only the left button picks; other buttons go on to the host.
        if (button == 0) {
            // The rows do not overlap, so at most one of these three checks can hit.
            int p = hit(mouseX, mouseY, primaryRowY);
            if (p >= 0) {
                primary = PALETTE[p];
                // Sends all three colours on every pick, not just the changed one.
                send();
                return true;
            }
            int s = hit(mouseX, mouseY, secondaryRowY);
            if (s >= 0) {
                secondary = PALETTE[s];
                send();
                return true;
            }
            int t = hit(mouseX, mouseY, tertiaryRowY);
            if (t >= 0) {
                tertiary = PALETTE[t];
                send();
                return true;
            }
        }
        return super.mouseClickedFitted(mouseX, mouseY, button);
    }

    /** The palette index of the swatch in the row at {@code rowY} under the cursor, or -1. */
    private int hit(double mouseX, double mouseY, int rowY) {
        // The band is half-open: rowY through rowY + 15 inclusive.
        if (mouseY < rowY || mouseY >= rowY + SWATCH)
            return -1;
        for (int i = 0; i < COLS; i++) {
            // Example: swatch 3 starts at gridX + 54. A click in the 2-pixel gap returns -1.
            int x = gridX + i * (SWATCH + GAP);
            if (mouseX >= x && mouseX < x + SWATCH)
                return i;
        }
        return -1;
    }

    private void send() {
        // true means main hand; anything else is sent as the off hand.
        PacketDistributor.sendToServer(new SetPainterColorsPayload(hand == InteractionHand.MAIN_HAND,
            primary, secondary, tertiary));
    }

    @Override
    protected void renderFitted(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, this.title, this.width / 2, this.height / 2 - 92, 0xFFFFFF);

        // Preview of the selected primary · secondary · tertiary.
        int previewY = this.height / 2 - 78;
        // fill takes ARGB, so alpha 0xFF is ORed in; without it the box would be fully
        // transparent. The three 16x12 boxes sit 4 pixels apart, centred on the screen.
        g.fill(this.width / 2 - 28, previewY, this.width / 2 - 12, previewY + 12, 0xFF000000 | primary);
        g.fill(this.width / 2 - 8, previewY, this.width / 2 + 8, previewY + 12, 0xFF000000 | secondary);
        g.fill(this.width / 2 + 12, previewY, this.width / 2 + 28, previewY + 12, 0xFF000000 | tertiary);

        g.drawString(font, Component.translatable("menu.coasterfins.painter.primary"), gridX, primaryRowY - 11, 0xFFFFFF, false);
        drawRow(g, primaryRowY, primary);

        g.drawString(font, Component.translatable("menu.coasterfins.painter.secondary"), gridX, secondaryRowY - 11, 0xFFFFFF, false);
        drawRow(g, secondaryRowY, secondary);

        g.drawString(font, Component.translatable("menu.coasterfins.painter.tertiary"), gridX, tertiaryRowY - 11, 0xFFFFFF, false);
        drawRow(g, tertiaryRowY, tertiary);
    }

    private void drawRow(GuiGraphics g, int rowY, int selected) {
        for (int i = 0; i < COLS; i++) {
            int x = gridX + i * (SWATCH + GAP);
            boolean sel = PALETTE[i] == selected;
            int border = sel ? 0xFFFFFFFF : 0xFF3A3A3A;
            // The border is one pixel wider on every side, and white only on the selected swatch.
            g.fill(x - 1, rowY - 1, x + SWATCH + 1, rowY + SWATCH + 1, border);
            g.fill(x, rowY, x + SWATCH, rowY + SWATCH, 0xFF000000 | PALETTE[i]);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false; // don't pause the world behind it
    }
}
