// Stand-in for dev.silvergold.simulatedcoasters.ponder.elements.CoasterCartExtrasElement (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.ponder.elements;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartBottomSliceRenderer;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartWheelAxisRenderer;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Carts coupled into one train, standing at given blocks with one heading (yaw in degrees). */
public class CoasterCartExtrasElement extends AnimatedSceneElementBase {
    private final float yaw;
    private final List<BlockPos> carts;

    private CoasterCartExtrasElement(float yaw, List<BlockPos> carts) {
        this.yaw = yaw;
        this.carts = carts;
    }

    public static CoasterCartExtrasElement linkedCarts(float yaw, BlockPos... carts) {
        return new CoasterCartExtrasElement(yaw, List.of(carts));
    }

    public List<BlockPos> carts() { return carts; }
    public float yaw() { return yaw; }

    @Override protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        BlockState state = SimulatedCoasters.COASTER_CART_BLOCK.get().defaultBlockState();
        PoseStack pose = graphics.pose();
        for (BlockPos pos : carts) {
            int rgb = Minecraft.getInstance().getBlockColors().getColor(state, world, pos, 0);
            if (rgb == -1) rgb = 0xFFFFFF;
            float r = (rgb >> 16 & 255) / 255f, g = (rgb >> 8 & 255) / 255f, b = (rgb & 255) / 255f;
            pose.pushPose();
            pose.rotateAround(Axis.YP.rotationDegrees(yaw), pos.getX() + 0.5F, pos.getY() + 0.5F, pos.getZ() + 0.5F);
            CoasterCartBottomSliceRenderer.renderStandingAt(pose, buffer, state, r, g, b, world, pos, 0, 0, 0);
            CoasterCartWheelAxisRenderer.renderStandingAt(pose, buffer, state, r, g, b, world, pos, 0, 0, 0);
            pose.popPose();
        }
    }
}
