// Stand-in for net.minecraft.core.Vec3i (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);
    private int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    protected Vec3i setX(int x) { this.x = x; return this; }
    protected Vec3i setY(int y) { this.y = y; return this; }
    protected Vec3i setZ(int z) { this.z = z; return this; }

    public double distSqr(Vec3i o) { return distToLowCornerSqr(o.getX(), o.getY(), o.getZ()); }
    public double distToLowCornerSqr(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
    public boolean closerThan(Vec3i o, double d) { return distSqr(o) < d * d; }
    public int get(Direction.Axis a) { return a.choose(x, y, z); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && v.getX() == x && v.getY() == y && v.getZ() == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Answers -1, 0 or 1, whereas the game answers the coordinate difference itself.
     */
    @Override public int compareTo(Vec3i o) {
        return y != o.getY() ? Integer.compare(y, o.getY()) : z != o.getZ() ? Integer.compare(z, o.getZ()) : Integer.compare(x, o.getX());
    }
    /**
     * Prints [1, 2, 3], unlike the game's Vec3i{x=1, y=2, z=3}.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
