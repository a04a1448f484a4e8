// Stand-in for dev.ryanhcode.sable.companion.math.BoundingBox3d (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
        implements BoundingBox3dc {
}
