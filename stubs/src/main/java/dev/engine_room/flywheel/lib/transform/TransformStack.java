// Stand-in for dev.engine_room.flywheel.lib.transform.TransformStack (Flywheel): plain, written from the mod's calls.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

/** Chainable rotations applied to a PoseStack. */
public final class TransformStack {
    private final PoseStack stack;

    private TransformStack(PoseStack stack) { this.stack = stack; }

    public static TransformStack of(PoseStack stack) { return new TransformStack(stack); }

    public TransformStack rotateYDegrees(float degrees) {
        stack.mulPose(Axis.YP.rotationDegrees(degrees));
        return this;
    }

    public TransformStack rotateXDegrees(float degrees) {
        stack.mulPose(Axis.XP.rotationDegrees(degrees));
        return this;
    }
}
