// Stand-in for dev.silvergold.simulatedcoasters.client.cart.CoasterCartBottomSliceRenderer (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Draws the body slice of a standing cart (its block model, tinted r,g,b) at a block of a world, outside any sub-level. */
public final class CoasterCartBottomSliceRenderer {
    private CoasterCartBottomSliceRenderer() {}

    public static void renderStandingAt(PoseStack pose, MultiBufferSource buffer, BlockState state, float r, float g, float b,
                                        BlockGetter level, BlockPos pos, int light, int overlay, int flags) {
        CoasterCartWheelAxisRenderer.drawModel(pose, buffer.getBuffer(RenderType.cutout()), state, r, g, b, pos, light, overlay);
    }
}
