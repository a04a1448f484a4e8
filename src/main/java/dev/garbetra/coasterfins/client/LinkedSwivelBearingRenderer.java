package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxRenderer;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import dev.garbetra.coasterfins.block.LinkedFrequencySlot;
import dev.garbetra.coasterfins.block.LinkedSwivelBearingBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the two redstone-link frequency items of a linked swivel bearing in their value boxes.
 * The bearing itself is drawn by the Flywheel SwivelBearingVisual, which keeps this renderer
 * running beside it.
 */
public class LinkedSwivelBearingRenderer implements BlockEntityRenderer<LinkedSwivelBearingBlockEntity> {

    /**
     * The same slots the block entity's link behaviour is built with; shared by every bearing and
     * never changed.
     */
    private static final ValueBoxTransform FIRST_SLOT = new LinkedFrequencySlot(true);
    private static final ValueBoxTransform SECOND_SLOT = new LinkedFrequencySlot(false);

    public LinkedSwivelBearingRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(LinkedSwivelBearingBlockEntity be, float partialTicks, PoseStack ms,
            MultiBufferSource buffer, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        LinkBehaviour link = be.getBehaviour(LinkBehaviour.TYPE);
        if (link == null) return;
        var frequencies = link.getNetworkKey();
        drawSlot(FIRST_SLOT, frequencies.getFirst().getStack(), level, be.getBlockPos(), be.getBlockState(),
                ms, buffer, light, overlay);
        drawSlot(SECOND_SLOT, frequencies.getSecond().getStack(), level, be.getBlockPos(), be.getBlockState(),
                ms, buffer, light, overlay);
    }

    private static void drawSlot(ValueBoxTransform slot, ItemStack stack, Level level, BlockPos pos,
            BlockState state, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        // An unset slot shows nothing.
        if (stack.isEmpty() || !slot.shouldRender(level, pos, state)) return;
        // The push/pop pair keeps the slot transform from leaking into the next slot.
        ms.pushPose();
        slot.transform(level, pos, state, ms);
        ValueBoxRenderer.renderItemIntoValueBox(stack, ms, buffer, light, overlay);
        ms.popPose();
    }
}
