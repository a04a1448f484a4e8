// Stand-in for net.createmod.ponder.api.element.WorldSectionElement (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.element;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInClient;

/** A shown part of the scene's world: its blocks (and their block entity renderers), moved and turned as animated. */
public class WorldSectionElement extends AnimatedSceneElementBase {
    private final Selection section;
    private Vec3 centerOfRotation;
    private Vec3 offset = Vec3.ZERO;
    /** Degrees about x, y, z. */
    private Vec3 rotation = Vec3.ZERO;

    public WorldSectionElement(Selection section) { this.section = section; }

    public void setCenterOfRotation(Vec3 center) { this.centerOfRotation = center; }
    public Vec3 getOffset() { return offset; }
    public void setOffset(Vec3 offset) { this.offset = offset; }
    public Vec3 getRotation() { return rotation; }
    public void setRotation(Vec3 rotation) { this.rotation = rotation; }

    /**
     * fade is ignored and every block is drawn full bright, so the section never fades, unlike
     * Ponder, which fades a section in and out.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(offset.x, offset.y, offset.z);
        // With no centre set, the turns here go about the scene's origin, while Ponder defaults to
        // the centre of the section.
        Vec3 c = centerOfRotation != null ? centerOfRotation : Vec3.ZERO;
        pose.translate(c.x, c.y, c.z);
        pose.mulPose(Axis.XP.rotationDegrees((float) rotation.x));
        pose.mulPose(Axis.YP.rotationDegrees((float) rotation.y));
        pose.mulPose(Axis.ZP.rotationDegrees((float) rotation.z));
        pose.translate(-c.x, -c.y, -c.z);
        for (BlockPos pos : section) {
            BlockState state = world.getBlockState(pos);
            if (state.isAir()) continue;
            pose.pushPose();
            pose.translate(pos.getX(), pos.getY(), pos.getZ());
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, pose, buffer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            BlockEntity be = world.getBlockEntity(pos);
            BlockEntityRenderer renderer = be == null ? null : StandInClient.BLOCK_ENTITY_RENDERERS.get(be.getType());
            if (renderer != null) renderer.render(be, pt, pose, buffer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        pose.popPose();
    }
}
