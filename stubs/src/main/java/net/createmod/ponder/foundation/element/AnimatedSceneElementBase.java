// Stand-in for net.createmod.ponder.foundation.element.AnimatedSceneElementBase (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.element;

import com.mojang.blaze3d.vertex.PoseStack;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/** An element that fades in and out (fade 0..1), offset along its fade vector while not fully shown. */
public abstract class AnimatedSceneElementBase implements PonderElement {
    protected boolean visible;
    protected float fade;
    protected Vec3 fadeVec = Vec3.ZERO;

    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    public void setFade(float fade) { this.fade = fade; }
    public void setFadeVec(Vec3 fadeVec) { this.fadeVec = fadeVec; }

    @Override public void reset(PonderScene scene) {
        visible = false;
        fade = 0;
        fadeVec = Vec3.ZERO;
    }

    /** One frame: while visible, renderLast under the fade offset. */
    public void render(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float pt) {
        if (!visible) return;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        Vec3 off = fadeVec.scale(1 - fade);
        pose.translate(off.x, off.y, off.z);
        renderLast(world, buffer, graphics, fade, pt);
        pose.popPose();
    }

    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {}
}
