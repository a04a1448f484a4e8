// Stand-in for dev.ryanhcode.sable.companion.math.BoundingBox3dc (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;
import org.joml.Vector3d;

public interface BoundingBox3dc {
    double minX();
    double minY();
    double minZ();
    double maxX();
    double maxY();
    double maxZ();

    default double width() { return maxX() - minX(); }

    default double height() { return maxY() - minY(); }

    default double length() { return maxZ() - minZ(); }

    default Vector3d center() {
        return new Vector3d((minX() + maxX()) / 2, (minY() + maxY()) / 2, (minZ() + maxZ()) / 2);
    }

    default boolean contains(double x, double y, double z) {
        return x >= minX() && x <= maxX() && y >= minY() && y <= maxY() && z >= minZ() && z <= maxZ();
    }

    default AABB toMojang() {
        return new AABB(minX(), minY(), minZ(), maxX(), maxY(), maxZ());
    }
}
