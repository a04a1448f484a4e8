// Stand-in for dev.ryanhcode.sable.companion.math.BoundingBox3i (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
}
