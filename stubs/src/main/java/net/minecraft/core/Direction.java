// Stand-in for net.minecraft.core.Direction (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(1, -1, Axis.Y, AxisDirection.NEGATIVE, new Vec3i(0, -1, 0)),
    UP(0, -1, Axis.Y, AxisDirection.POSITIVE, new Vec3i(0, 1, 0)),
    NORTH(3, 2, Axis.Z, AxisDirection.NEGATIVE, new Vec3i(0, 0, -1)),
    SOUTH(2, 0, Axis.Z, AxisDirection.POSITIVE, new Vec3i(0, 0, 1)),
    WEST(5, 1, Axis.X, AxisDirection.NEGATIVE, new Vec3i(-1, 0, 0)),
    EAST(4, 3, Axis.X, AxisDirection.POSITIVE, new Vec3i(1, 0, 0));

    private final int opposite, data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(int opposite, int data2d, Axis axis, AxisDirection ad, Vec3i normal) {
        this.opposite = opposite; this.data2d = data2d; this.axis = axis; this.axisDirection = ad; this.normal = normal;
    }

    public int get3DDataValue() { return ordinal(); }
    public int get2DDataValue() { return data2d; }
    public static Direction from3DDataValue(int i) { return values()[Math.abs(i % 6)]; }
    public Direction getOpposite() { return values()[opposite]; }
    public Axis getAxis() { return axis; }
    public Vec3i getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }

    public float toYRot() { return (float) ((data2d & 3) * 90); }

    /** Rotates around the Y axis (UP/DOWN have no horizontal clockwise: throws like the game). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public Direction getClockWise(Axis a) {
        return switch (a) {
            case X -> this == WEST || this == EAST ? this : switch (this) { case UP -> NORTH; case NORTH -> DOWN; case DOWN -> SOUTH; default -> UP; };
            case Y -> this == UP || this == DOWN ? this : getClockWise();
            case Z -> this == NORTH || this == SOUTH ? this : switch (this) { case UP -> EAST; case EAST -> DOWN; case DOWN -> WEST; default -> UP; };
        };
    }

    public static Direction get(AxisDirection ad, Axis a) {
        for (Direction d : values()) if (d.axis == a && d.axisDirection == ad) return d;
        throw new IllegalArgumentException(ad + " " + a);
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Float.MIN_VALUE; // as the game: a zero vector answers NORTH
        for (Direction d : values()) {
            // Sums in double, while the game casts the inputs to float first, so near-ties can
            // pick differently.
            double dot = x * d.normal.getX() + y * d.normal.getY() + z * d.normal.getZ();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;
        public boolean isVertical() { return this == Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public String getName() { return name().toLowerCase(Locale.ROOT); }
        @Override public String getSerializedName() { return getName(); }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }
}
