/*
 * Renders a rivet block entity as the shared gold plate, built from the rivet's block state. It
 * draws only when SupportRivets.is counts the rivet as a support and SupportRivetModel.revealed()
 * is true.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.logic.SupportRivets;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the gold plate over a rivet that counts as a support, while supports are revealed.
 */
@OnlyIn(Dist.CLIENT)
public final class SupportRivetRenderer implements BlockEntityRenderer<RivetBlockEntity> {

    @Override
    public void render(RivetBlockEntity be, float partialTicks, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // Either check failing skips this renderer's drawing entirely for that frame.
        if (!SupportRivets.is(be)) return;
        if (!SupportRivetModel.revealed()) return;
        SupportPlateRender.draw(be.getBlockState(), pose, buffer, light, overlay);
    }
}
