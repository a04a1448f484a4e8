/*
 * Shows and edits a seat's minimum and maximum link range and sends the result to the server as a
 * SetSeatLinkPayload. The two scroll inputs write into the menu, and each handler pushes the other
 * input so that min never exceeds max. A change starts a 20-tick countdown in containerTick that
 * sends the values; confirming or closing the screen also sends them. All drawing and mouse input
 * go through a GuiFit, which scales the panel, so mouse coordinates are converted into panel space
 * before they reach the widgets.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.menu.SeatLinkMenu;
import dev.garbetra.coasterfins.network.SetSeatLinkPayload;
import dev.simulated_team.simulated.index.SimGUITextures;
import dev.simulated_team.simulated.util.SimColors;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/** Client screen for the seat link; sends range and frequency updates to the server. */
public class SeatLinkScreen extends AbstractSimiContainerScreen<SeatLinkMenu> {
    private final SimGUITextures background = SimGUITextures.MODULATINGLINK;

    private IconButton confirmButton;
    private ScrollInput minScroll;
    private ScrollInput maxScroll;
    /**
     * Ticks since the last range change, or -1 when no change is waiting to be sent.
     */
    private int lastModification = -1;
    /**
     * Mouse clicks and releases are swallowed until this counts down to zero, which takes 8
     * container ticks after opening.
     */
    private int ignoreInputTicks = 8;

    /**
     * Maps between real screen coordinates and the scaled panel; render applies it and the mouse
     * handlers invert it.
     */
    private final GuiFit fit = new GuiFit();
    private List<Rect2i> extraAreas = List.of();

    public SeatLinkScreen(SeatLinkMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        // Height is the link background, a 4-pixel gap, then the player inventory; renderBg places
        // the inventory at the same background height plus 4.
        this.setWindowSize(this.background.width, this.background.height + 4 + AllGuiTextures.PLAYER_INVENTORY.getHeight());
        this.setWindowOffset(-20, 0);
        // Widget positions below are built from leftPos and topPos, so they are read only after
        // super.init has run.
        super.init();

        this.confirmButton = new IconButton(this.leftPos + this.background.width - 33, this.topPos + this.background.height - 24, AllIcons.I_CONFIRM);
        // Confirm sends the current values and then closes the container; closing also runs
        // removed, which sends them again.
        this.confirmButton.withCallback(() -> {
            this.send();
            if (this.minecraft != null && this.minecraft.player != null) {
                this.minecraft.player.closeContainer();
            }
        });
        this.addRenderableWidget(this.confirmButton);

        // The inputs start from the range the menu currently holds.
        int min = this.menu.getMinRange();
        int max = this.menu.getMaxRange();

        this.minScroll = new ScrollInput(this.leftPos + 55, this.topPos + 47, 26, 16);
        this.maxScroll = new ScrollInput(this.leftPos + 132, this.topPos + 47, 26, 16);

        this.minScroll.calling(this::onMin);
        this.maxScroll.calling(this::onMax);

        this.minScroll.withRange(1, 257)
                .titled(Component.translatable("simulated.gui.modulating_linked_receiver.minimum_range"))
                .withShiftStep(10)
                .setState(min);
        this.maxScroll.withRange(1, 257)
                .titled(Component.translatable("simulated.gui.modulating_linked_receiver.maximum_range"))
                .withShiftStep(10)
                .setState(max);

        this.addRenderableWidget(this.minScroll);
        this.addRenderableWidget(this.maxScroll);

        this.extraAreas = List.of();
        // Recaptured on every init so the fit follows the new panel position and window size after
        // a resize.
        this.fit.recapturePanel(this.leftPos, this.topPos, this.imageWidth, this.imageHeight, this.width, this.height);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The fit transform is pushed and popped around the whole render, and the mouse position
        // is converted to panel space so hover checks line up with the scaled drawing.
        graphics.pose().pushPose();
        this.fit.apply(graphics);
        super.render(graphics, this.fit.xi(mouseX), this.fit.yi(mouseY), partialTick);
        graphics.pose().popPose();
    }

    /**
     * Keeps min no greater than max by raising max when needed: with max 10, moving min to 15
     * stores (15, 15) and moves the max input to 15. Setting lastModification to 0 restarts the
     * send countdown.
     */
    private void onMin(Integer value) {
        int max = Math.max(this.menu.getMaxRange(), value);
        this.menu.setRange(value, max);
        this.maxScroll.setState(max);
        this.lastModification = 0;
    }

    /**
     * Mirror of onMin: lowering max below min pulls min down with it, e.g. min 30 and max moved to
     * 12 stores (12, 12).
     */
    private void onMax(Integer value) {
        int min = Math.min(this.menu.getMinRange(), value);
        this.menu.setRange(min, value);
        this.minScroll.setState(min);
        this.lastModification = 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (this.ignoreInputTicks > 0) {
            --this.ignoreInputTicks;
        }
        if (this.lastModification >= 0) {
            ++this.lastModification;
        }
        if (this.lastModification >= 20) {
            this.lastModification = -1;
            this.send();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returning true consumes the click, so nothing reacts to it during the opening ticks.
        if (this.ignoreInputTicks > 0) {
            return true;
        }
        return super.mouseClicked(this.fit.x(mouseX), this.fit.y(mouseY), button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.ignoreInputTicks > 0) {
            return true;
        }
        return super.mouseReleased(this.fit.x(mouseX), this.fit.y(mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are divided by the fit scale so a drag moves the same distance in panel
        // units as the pointer does on screen.
        return super.mouseDragged(this.fit.x(mouseX), this.fit.y(mouseY), button, dragX / this.fit.scale(), dragY / this.fit.scale());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(this.fit.x(mouseX), this.fit.y(mouseY), scrollX, scrollY);
    }

    @Override
    public void removed() {
        this.send();
        super.removed();
    }

    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int invY = this.topPos + this.background.height + 4;
        this.renderPlayerInventory(graphics, this.leftPos, invY);

        int guiLeft = this.leftPos;
        int guiTop = this.topPos;
        PoseStack pose = graphics.pose();
        this.background.render(graphics, guiLeft, guiTop);
        // The title is centred on the background width less 8 pixels.
        graphics.drawString(this.font, this.title, guiLeft + (this.background.width - 8) / 2 - this.font.width(this.title) / 2, guiTop + 4, SimColors.TITLE_DARK_RED, false);

        CoasterSeatBlockEntity be = (CoasterSeatBlockEntity)this.menu.contentHolder;
        int minRange = this.menu.getMinRange();
        int maxRange = this.menu.getMaxRange();

        int x = 22;
        this.label(graphics, x, 25, Component.translatable("simulated.gui.modulating_linked_receiver.min"));
        String minText = Integer.toString(minRange);
        // The number is centred on a point 46 pixels right of its label.
        this.label(graphics, x + 34 + 12 - this.font.width(minText) / 2, 25, Component.literal(minText));
        x += 77;
        this.label(graphics, x, 25, Component.translatable("simulated.gui.modulating_linked_receiver.max"));
        String maxText = Integer.toString(maxRange);
        this.label(graphics, x + 34 + 12 - this.font.width(maxText) / 2, 25, Component.literal(maxText));

        // Marker positions are offsets from the bar start at x 37, mapped through
        // distanceGuiOffset with a 256 limit and a 119-pixel bar.
        int minOffset = 37 + distanceGuiOffset(minRange, 256.0F, 119.0F, 20.0F);
        int maxOffset = 37 + distanceGuiOffset(maxRange, 256.0F, 119.0F, 20.0F);

        SimGUITextures lane = SimGUITextures.MODULATINGLINK_POWERED_LANE;
        lane.bind();
        // The powered lane is drawn at full strength from the bar start up to the min marker.
        graphics.blit(lane.location, guiLeft + 37 + 1, guiTop + 25, lane.startX, lane.startY, minOffset - 37, lane.height);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        Tesselator tesselator = Tesselator.getInstance();
        // Between the min and max markers the lane is drawn as one quad whose alpha is 1 at the
        // min edge and 0 at the max edge, so it fades out toward max.
        BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        float tex = 256.0F;
        // The UVs divide by 256, so the lane lookup assumes a 256x256 texture sheet.
        float uMin = (float)(lane.startX + minOffset - 37) / tex;
        float uMax = (float)(lane.startX + maxOffset - 37) / tex;
        float vMin = (float)lane.startY / tex;
        float vMax = (float)(lane.startY + lane.height) / tex;
        float x0 = (float)(guiLeft + minOffset);
        float x1 = (float)(guiLeft + maxOffset);
        float y0 = (float)(guiTop + 25);
        float y1 = (float)(guiTop + 25 + lane.height);
        Matrix4f mat = pose.last().pose();
        buffer.addVertex(mat, x1, y0, 0.0F).setUv(uMax, vMin).setColor(1.0F, 1.0F, 1.0F, 0.0F);
        buffer.addVertex(mat, x0, y0, 0.0F).setUv(uMin, vMin).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        buffer.addVertex(mat, x0, y1, 0.0F).setUv(uMin, vMax).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        buffer.addVertex(mat, x1, y1, 0.0F).setUv(uMax, vMax).setColor(1.0F, 1.0F, 1.0F, 0.0F);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.disableBlend();

        SimGUITextures.MODULATINGLINK_MARKER.render(graphics, guiLeft + minOffset, guiTop + 23);
        SimGUITextures.MODULATINGLINK_MARKER.render(graphics, guiLeft + maxOffset, guiTop + 23);

        // The target marker appears only when there is a block entity and its closest distance is
        // under 256, the end of the bar.
        if (be != null && be.getDistanceToClosest() < 256.0) {
            int distOffset = 37 + distanceGuiOffset((float)be.getDistanceToClosest(), 256.0F, 119.0F, 20.0F);
            SimGUITextures.MODULATINGLINK_TARGET.render(graphics, guiLeft + distOffset, guiTop + 16);
        }

        AllGuiTextures.JEI_SLOT.render(graphics, guiLeft + 8 - 1, guiTop + 76 - 1);
        AllGuiTextures.JEI_SLOT.render(graphics, guiLeft + 26 - 1, guiTop + 76 - 1);
    }

    /** Maps a range onto a pixel offset along the distance bar. */
    public static int distanceGuiOffset(float range, float limit, float barWidth, float extra) {
        // Non-linear mapping: range 1 gives 0 and range equal to limit gives the full barWidth,
        // while small ranges take more room. With limit 256, bar 119 and extra 20, range 256 gives
        // 119·255·275 / (255·275) = 119, and range 21 gives 119·20·275 / (255·40) ≈ 64.2, rounded
        // to 64, already past half the bar.
        return Math.round(barWidth * (range - 1.0F) * (extra + limit - 1.0F) / ((limit - 1.0F) * (extra + range - 1.0F)));
    }

    private void label(GuiGraphics graphics, int x, int y, Component text) {
        graphics.drawString(this.font, text, this.leftPos + x, this.topPos + 26 + y, 16777166);
    }

    public List<Rect2i> getExtraAreas() {
        return this.extraAreas;
    }

    private void send() {
        // Does nothing if the scroll inputs were never created.
        if (this.minScroll == null || this.maxScroll == null) {
            return;
        }
        // The range sent comes from the scroll inputs' states, and the frequency items are sent as
        // copies.
        PacketDistributor.sendToServer(new SetSeatLinkPayload(
                this.menu.seatPos(),
                this.minScroll.getState(),
                this.maxScroll.getState(),
                this.menu.frequencyFirst().copy(),
                this.menu.frequencyLast().copy()
        ));
    }
}
