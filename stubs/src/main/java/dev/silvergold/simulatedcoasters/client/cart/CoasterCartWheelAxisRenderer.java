// Stand-in for dev.silvergold.simulatedcoasters.client.cart.CoasterCartWheelAxisRenderer (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Draws the wheel axles of a standing cart at a block of a world, outside any sub-level. */
public final class CoasterCartWheelAxisRenderer {
    private CoasterCartWheelAxisRenderer() {}

    public static void renderStandingAt(PoseStack pose, MultiBufferSource buffer, BlockState state, float r, float g, float b,
                                        BlockGetter level, BlockPos pos, int light, int overlay, int flags) {
        drawModel(pose, buffer.getBuffer(RenderType.solid()), state, r, g, b, pos, light, overlay);
    }

    /** The state's block model at pos, through the block renderer. */
    static void drawModel(PoseStack pose, VertexConsumer consumer, BlockState state, float r, float g, float b, BlockPos pos,
                          int light, int overlay) {
        var blocks = Minecraft.getInstance().getBlockRenderer();
        pose.pushPose();
        pose.translate(pos.getX(), pos.getY(), pos.getZ());
        blocks.getModelRenderer().renderModel(pose.last(), consumer, state, blocks.getBlockModel(state), r, g, b, light, overlay);
        pose.popPose();
    }
}
