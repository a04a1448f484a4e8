/*
 * Lists one button per RestraintBarType and marks the selected one with an arrow. Clicking a
 * button stores that choice, sends the hand and the type's ordinal to the server, and rebuilds the
 * widgets so the marker moves.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.network.SetRestraintTypePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

public class RestraintSelectorScreen extends FitScreen {
    private static final int BTN_W = 180;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 4;

    private final InteractionHand hand;
    private RestraintBarType selected;

    public RestraintSelectorScreen(InteractionHand hand, RestraintBarType selected) {
        super(Component.translatable("menu.coasterfins.restraint.title"));
        this.hand = hand;
        // A null selection falls back to OVER_SHOULDER.
        this.selected = selected == null ? RestraintBarType.OVER_SHOULDER : selected;
    }

    @Override
    protected void init() {
        RestraintBarType[] types = RestraintBarType.values();
        // Each button takes 24 pixels including the gap, minus the trailing gap: four types give 4
        // × 24 - 4 = 92 pixels, centred and then raised 6 pixels.
        int totalH = types.length * (BTN_H + BTN_GAP) - BTN_GAP;
        int x = this.width / 2 - BTN_W / 2;
        int y0 = this.height / 2 - totalH / 2 - 6;

        for (int i = 0; i < types.length; i++) {
            RestraintBarType type = types[i];
            int y = y0 + i * (BTN_H + BTN_GAP);
            this.addRenderableWidget(Button.builder(label(type), b -> select(type))
                    .bounds(x, y, BTN_W, BTN_H).build());
        }

        // Done sits 14 pixels below the last button's bottom edge. The bound below ends at Done's
        // lower edge, and the top bound matches the title line.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(this.width / 2 - 50, y0 + types.length * (BTN_H + BTN_GAP) + 10, 100, BTN_H)
                .build());

        this.includeBounds(x, this.height / 2 - 72, x + BTN_W,
                y0 + types.length * (BTN_H + BTN_GAP) + 30);
        this.finishFit();
    }

    private Component label(RestraintBarType type) {
        if (type == this.selected) {
            return Component.literal("▶ ").append(type.displayName());
        }
        return type.displayName();
    }

    private void select(RestraintBarType type) {
        this.selected = type;
        PacketDistributor.sendToServer(new SetRestraintTypePayload(
                this.hand == InteractionHand.MAIN_HAND, type.ordinal()));
        this.rebuildWidgets();
    }

    @Override
    protected void renderFitted(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 72, 0xFFFFFF);
    }
}
