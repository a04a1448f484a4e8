package dev.garbetra.coasterfins.client;

import com.aesefficio.interiors.content.block.chair.DirectionalSeatBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.logic.RestraintBarType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

/**
 * Draws a seat's restraint bars, each segment a gray concrete block stretched between two points.
 */
public class CoasterSeatRenderer implements BlockEntityRenderer<CoasterSeatBlockEntity> {

    private static final BlockState BAR = Blocks.GRAY_CONCRETE.defaultBlockState();

    /**
     * The context is unused; the constructor exists to fit the CoasterSeatRenderer::new provider.
     */
    public CoasterSeatRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(CoasterSeatBlockEntity be, float partialTick, PoseStack ms,
                       MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Seats without a FACING property are treated as facing north, meaning no rotation.
        Direction facing = state.hasProperty(DirectionalSeatBlock.FACING)
                ? state.getValue(DirectionalSeatBlock.FACING) : Direction.NORTH;
        float p = be.barProgress(partialTick);
        ms.pushPose();
        // For example EAST gives 90, so the bars are turned by -90 degrees about Y.
        int yaw = switch (facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
        // Place everything from the block center.
        ms.translate(0.5, 0.0, 0.5);
        ms.mulPose(Axis.YP.rotationDegrees(-yaw));
        renderBarsFromCenter(ms, buffer, light, be.getBarType(), p);
        ms.popPose();
    }

    /** Renders the restraint bars of the given type around the current origin
     *  (the seat's block center, already rotated to the seat facing).
     *  p is the bar animation progress from 0 to 1. */
    public static void renderBarsFromCenter(PoseStack ms, MultiBufferSource buffer,
                                            int light, RestraintBarType type, float p) {
        BlockRenderDispatcher br = Minecraft.getInstance().getBlockRenderer();
        // Any type other than LAP, T_BAR or COMBO, null included, gets the over-shoulder bar.
        if (type == RestraintBarType.LAP) {
            renderLap(ms, br, buffer, light, p);
        } else if (type == RestraintBarType.T_BAR) {
            renderTBar(ms, br, buffer, light, p);
        } else if (type == RestraintBarType.COMBO) {
            // Each bar pushes and pops its own pose, so drawing both for COMBO does not compound
            // their transforms.
            renderOverShoulder(ms, br, buffer, light, p);
            renderLap(ms, br, buffer, light, p);
        } else {
            renderOverShoulder(ms, br, buffer, light, p);
        }
    }

    /** Over-the-shoulder bar: a top cross bar at the pivot, two shoulder arms
     *  of two segments each, and a front cross bar, all pitched about X. */
    private static void renderOverShoulder(PoseStack ms, BlockRenderDispatcher br,
                                           MultiBufferSource buffer, int light, float p) {
        float spineHalfX = 0.3975F;
        float thickTop    = 0.150F;

        float armPitchOpen   = 110F;
        float armPitchClosed = 0F;
        // p = 0 gives 110 degrees (open), p = 1 gives 0 (closed), and p = 0.5 gives 55.
        float armPitchDeg = Mth.lerp(p, armPitchOpen, armPitchClosed);

        ms.pushPose();
        ms.translate(0.0, 1.15, 0.35);

        ms.mulPose(Axis.XP.rotationDegrees(armPitchDeg));

        // Three waypoints as (y, z) pairs in the pitched frame.
        float tx = 0.00F, ty = 0.00F;  // pivot anchor (top)
        float ox = 0.06F, oy = -0.45F;  // over-shoulder
        float fx = -0.45F, fy = -0.7875F;  // front lock

        // Top cross bar at the pivot joining both shoulder arms.
        segment(ms, br, buffer, light, -spineHalfX, tx, ty, spineHalfX, tx, ty, thickTop);

        // Both arms are identical, mirrored across X at plus and minus spineHalfX.
        for (float sign : new float[]{-1f, +1f}) {
            float sx = sign * spineHalfX;
            // Shoulder arm — two connected segments per side.
            segment(ms, br, buffer, light, sx, tx, ty, sx, ox, oy, 0.150F);
            segment(ms, br, buffer, light, sx, ox, oy, sx, fx, fy, 0.150F);
        }
        segment(ms, br, buffer, light, -spineHalfX, fx, fy, spineHalfX, fx, fy, 0.170F);

        ms.popPose();
    }

    /** Lap bar: two rods with a cross bar at the pivot and one at the far end. */
    private static void renderLap(PoseStack ms, BlockRenderDispatcher br, MultiBufferSource buffer,
                                  int light, float p) {
        float lapClosed = 98;
        float lapOpen = 5;
        // Like the other bars, p = 0 is open (5 degrees) and p = 1 closed (98); p = 0.5
        // gives 51.5.
        float lapPitchDeg = Mth.lerp(p, lapOpen, lapClosed);

        ms.pushPose();
        ms.translate(0.0, 0.42, -0.45);
        ms.mulPose(Axis.XP.rotationDegrees(lapPitchDeg));

        float lapHalfX = 0.38F;
        float thickRod  = 0.12F;
        float topThick = 0.10F;
        float bottomThick = 0.16F;

        // Outer rods + a cross bar at the bottom.
        float bx = -0.02F, by = -0.42F;
        // Each rod runs from the pivot to (y -0.02, z -0.42), giving a length of about 0.42.
        segment(ms, br, buffer, light, -lapHalfX, 0, 0, -lapHalfX, bx, by, thickRod);
        segment(ms, br, buffer, light,  lapHalfX, 0, 0,  lapHalfX, bx, by, thickRod);
        // Top cross bar at the pivot.
        segment(ms, br, buffer, light, -lapHalfX, 0, 0,  lapHalfX, 0,  0, topThick);
        segment(ms, br, buffer, light, -lapHalfX, bx, by, lapHalfX, bx, by, bottomThick);

        ms.popPose();
    }

    /** T-bar: a central shaft from the pivot, a cross arm at its far end and
     *  two short down-turned ends on the cross arm. */
    private static void renderTBar(PoseStack ms, BlockRenderDispatcher br, MultiBufferSource buffer,
                                   int light, float p) {
        float tbOpenToClear  = -125F;
        float tbCloseToGuard = 8F;
        // p = 0 gives -125 degrees (open), p = 1 gives 8 (closed), and p = 0.5 gives -58.5.
        float tbPitchDeg = Mth.lerp(p, tbOpenToClear, tbCloseToGuard);

        ms.pushPose();
        ms.translate(0.0, 0.30, -0.48);
        ms.mulPose(Axis.XP.rotationDegrees(tbPitchDeg));

        float shaftLength = 0.56F;
        float crossHalf   = 0.32F;
        float shaftThick  = 0.11F;
        float crossThick  = 0.15F;

        float cy = shaftLength;
        float cz = -0.06F;

        // Shaft
        segment(ms, br, buffer, light, 0F, 0F, 0F,  0F, cy, cz,  shaftThick);
        // Cross arm at the far end.
        segment(ms, br, buffer, light, -crossHalf, cy, cz, crossHalf, cy, cz, crossThick);
        // Down-turned ends of the cross arm.
        segment(ms, br, buffer, light, -crossHalf, cy, cz, -crossHalf, 0.48F, -0.1F, 0.12F);
        segment(ms, br, buffer, light,  crossHalf, cy, cz,  crossHalf, 0.48F, -0.1F, 0.12F);

        ms.popPose();
    }

    /** Draws the bar block stretched from (x1,y1,z1) to (x2,y2,z2): rotated from
     *  +Y onto the segment direction, scaled to its length and thickness. */
    private static void segment(PoseStack ms, BlockRenderDispatcher br, MultiBufferSource buffer,
                                int light, float x1, float y1, float z1, float x2, float y2, float z2,
                                float thick) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero direction gives no usable rotation, so such segments are not drawn.
        if (len < 1e-4F) return;
        ms.pushPose();
        ms.translate(x1, y1, z1);
        ms.mulPose(new Quaternionf().rotationTo(0, 1, 0, dx, dy, dz));
        // Scaling after the rotation stretches the local Y axis to the segment length and X/Z to
        // its thickness; a 0.42 rod at 0.12 becomes a 0.12 x 0.42 x 0.12 box.
        ms.scale(thick, len, thick);
        ms.translate(-0.5F, 0F, -0.5F); // center the unit block on the segment axis
        br.renderSingleBlock(BAR, ms, buffer, light, OverlayTexture.NO_OVERLAY);
        ms.popPose();
    }
}
