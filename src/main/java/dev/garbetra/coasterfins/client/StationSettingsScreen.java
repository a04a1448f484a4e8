package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.logic.StationLinkChannel;
import dev.garbetra.coasterfins.network.SetStationFrequencyPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A standalone settings screen for a Station. It shows both frequency slots (a first and a
 * second item) of each of the station's three link channels at once and sends each change to
 * the server immediately.
 *
 * <p>A slot holds a single copy of an item: a left-click sets the slot to a copy of the item on
 * the cursor (or in the main hand); a right-click clears it.
 */
public class StationSettingsScreen extends FitScreen {

    private static final int[] CHANNELS = {0, 1, 2};
    private static final String[] LABELS = {
            "menu.coasterfins.station.occupied",
            "menu.coasterfins.station.weight",
            "menu.coasterfins.station.bars",
    };

    private final BlockPos pos;
    /** Client-side ghost copy of each slot, [channel][0=first item, 1=second item]. */
    private final ItemStack[][] freq = new ItemStack[3][2];

    public StationSettingsScreen(StationBlockEntity station) {
        super(Component.translatable("menu.coasterfins.station.title"));
        this.pos = station.getBlockPos();
        // Copies keep edits on this screen from touching the block entity's own stacks.
        for (int i = 0; i < 3; i++) {
            StationLinkChannel ch = station.channel(i);
            freq[i][0] = ch.first().copy();
            freq[i][1] = ch.second().copy();
        }
    }

    @Override
    protected void init() {
        // Done button at the bottom centre.
        int x = width / 2 - 80;
        // The panel runs from the title at height/2 - 90 to the Done button's bottom at height/2 +
        // 90, and it is 160 px wide.
        int y = height / 2 + 70;
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,
                b -> onClose()).bounds(x, y, 160, 20).build());

        // Tell the screen the drawn panel's bounds so it can fit and centre them.
        includeBounds(width / 2 - 80, height / 2 - 90, width / 2 + 80, y + 20);
        // Called after every widget and bound has been added, so the fit covers all of them.
        finishFit();
    }

    @Override
    protected void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderFitted(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 90, 0xFFFFFF);

        int left = width / 2 - 70;
        int top = height / 2 - 62;
        for (int i = 0; i < 3; i++) {
            // Rows are 36 px apart; the slots sit 12 px below each label, and the second slot is
            // 40 px to the right.
            int rowY = top + i * 36;
            graphics.drawString(font, Component.translatable(LABELS[i]), left, rowY, 0xFFFFFF, false);
            // First- and second-item slots.
            drawSlot(graphics, left, rowY + 12, freq[i][0], mouseX, mouseY);
            drawSlot(graphics, left + 40, rowY + 12, freq[i][1], mouseX, mouseY);
        }
    }

    private void drawSlot(GuiGraphics graphics, int x, int y, ItemStack stack, int mouseX, int mouseY) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);        // border
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF373737); // well
        if (!stack.isEmpty()) {
            graphics.renderItem(stack, x + 1, y + 1);
        }
        if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
            // Drawn after the item so the highlight lies over it.
            graphics.fill(x + 1, y + 1, x + 17, y + 17, 0x80FFFFFF);
            if (!stack.isEmpty()) graphics.renderTooltip(font, stack, mouseX, mouseY);
        }
    }

    @Override
    protected boolean mouseClickedFitted(double mouseX, double mouseY, int button) {
        // Hit-test against the same slot positions renderFitted draws at.
        int left = width / 2 - 70;
        int top = height / 2 - 62;
        for (int i = 0; i < 3; i++) {
            // Must match the slot positions in renderFitted, or clicks land on the wrong slot.
            int rowY = top + i * 36 + 12;
            if (clickSlot(mouseX, mouseY, left, rowY, i, 0, button)) return true;
            if (clickSlot(mouseX, mouseY, left + 40, rowY, i, 1, button)) return true;
        }
        return super.mouseClickedFitted(mouseX, mouseY, button);
    }

    private boolean clickSlot(double mouseX, double mouseY, int x, int y, int channel, int slot, int button) {
        // Half-open 18x18 test, the same as the hover test in drawSlot.
        if (mouseX < x || mouseX >= x + 18 || mouseY < y || mouseY >= y + 18) return false;
        // Left-click: copy the held item (cursor first, then main hand) into the slot.
        // Right-click: clear the slot.
        ItemStack carried = (minecraft != null && minecraft.player != null)
                ? minecraft.player.containerMenu.getCarried() : ItemStack.EMPTY;
        if (carried.isEmpty() && minecraft != null && minecraft.player != null) {
            carried = minecraft.player.getMainHandItem();
        }
        // A right-click, or a left-click with nothing held, clears the slot. Otherwise the slot
        // keeps one copy of the item, whatever the held count.
        ItemStack set = (button == 1 || carried.isEmpty()) ? ItemStack.EMPTY : carried.copyWithCount(1);
        // The ghost is updated at once rather than waiting for the server to echo the change back.
        freq[channel][slot] = set;
        PacketDistributor.sendToServer(new SetStationFrequencyPayload(pos, channel, slot, set));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while this screen is open.
        return false;
    }
}
