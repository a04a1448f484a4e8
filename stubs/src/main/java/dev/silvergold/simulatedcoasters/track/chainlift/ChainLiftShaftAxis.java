// Stand-in for dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftShaftAxis (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.chainlift;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public final class ChainLiftShaftAxis {
    private ChainLiftShaftAxis() {
    }

    /** Direction from the anchor's centre to the eye, in the anchor's block space. */
    public static Vec3 resolveFromEye(Level level, BlockPos anchor, Vec3 eye) {
        Vec3 e = eye;
        SubLevel sub = Sable.HELPER.getContaining(level, anchor);
        if (sub != null) {
            Vector3d l = sub.logicalPose().transformPositionInverse(new Vector3d(eye.x, eye.y, eye.z), new Vector3d());
            e = new Vec3(l.x, l.y, l.z);
        }
        return e.subtract(Vec3.atCenterOf(anchor));
    }

    /** Axis of the largest component, or null for a zero/null vector. */
    public static Direction.Axis toDominantAxis(Vec3 v) {
        if (v == null || v.lengthSqr() < 1e-12) return null;
        double x = Math.abs(v.x), y = Math.abs(v.y), z = Math.abs(v.z);
        return x >= y && x >= z ? Direction.Axis.X : y >= z ? Direction.Axis.Y : Direction.Axis.Z;
    }
}
