// Stand-in for net.createmod.catnip.math.AngleHelper (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

/** Angles (degrees) that turn something drawn on the south side onto a given side; see VecHelper.rotate. */
public final class AngleHelper {
    private AngleHelper() {}

    /** Yaw about Y: SOUTH 0, EAST 90, NORTH 180, WEST 270 (-90); vertical sides 0. */
    public static float horizontalAngle(Direction facing) {
        if (facing.getAxis() == Direction.Axis.Y) return 0;
        float angle = facing.toYRot();
        return facing.getAxis() == Direction.Axis.X ? -angle : angle;
    }

    /** Pitch about X: UP -90, DOWN 90, horizontal sides 0. */
    public static float verticalAngle(Direction facing) {
        return facing == Direction.UP ? -90 : facing == Direction.DOWN ? 90 : 0;
    }
}
