// Stand-in for dev.ryanhcode.sable.companion.math.BoundingBox3ic (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.companion.math;

/** Integer block box, maxima inclusive. */
public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();
}
