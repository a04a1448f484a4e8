/*
 * Renders a support block entity as the shared gold plate, only while SupportBlock.revealedTo
 * reports supports revealed to the client's local player. The plate is built from the block's own
 * state, so it follows that state's model.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.block.SupportBlock;
import dev.garbetra.coasterfins.block.SupportBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the gold plate over a support block while supports are revealed to the local player.
 */
@OnlyIn(Dist.CLIENT)
public final class SupportBlockRenderer implements BlockEntityRenderer<SupportBlockEntity> {

    @Override
    public void render(SupportBlockEntity be, float partialTicks, PoseStack pose, MultiBufferSource buffer,
                       int light, int overlay) {
        // Checked on every render call, so the plate appears or disappears as soon as the reveal
        // state changes.
        if (!SupportBlock.revealedTo(Minecraft.getInstance().player)) return;
        SupportPlateRender.draw(be.getBlockState(), pose, buffer, light, overlay);
    }
}
