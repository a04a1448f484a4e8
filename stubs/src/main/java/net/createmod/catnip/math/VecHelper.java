// Stand-in for net.createmod.catnip.math.VecHelper (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    private VecHelper() {}

    /** Pixels (1/16 block) to blocks. */
    public static Vec3 voxelSpace(double x, double y, double z) {
        return new Vec3(x / 16.0, y / 16.0, z / 16.0);
    }

    /** Right-handed rotation by {@code deg} degrees about {@code axis} through the block centre. */
    public static Vec3 rotateCentered(Vec3 vec, double deg, Direction.Axis axis) {
        Vec3 r = rotate(new Vec3(vec.x - 0.5, vec.y - 0.5, vec.z - 0.5), deg, axis);
        return new Vec3(r.x + 0.5, r.y + 0.5, r.z + 0.5);
    }

    static Vec3 rotate(Vec3 v, double deg, Direction.Axis axis) {
        if (deg == 0) return v;
        double rad = Math.toRadians(deg), c = Math.cos(rad), s = Math.sin(rad);
        return switch (axis) {
            case X -> new Vec3(v.x, v.y * c - v.z * s, v.z * c + v.y * s);
            case Y -> new Vec3(v.x * c + v.z * s, v.y, v.z * c - v.x * s);
            case Z -> new Vec3(v.x * c - v.y * s, v.y * c + v.x * s, v.z);
        };
    }
}
