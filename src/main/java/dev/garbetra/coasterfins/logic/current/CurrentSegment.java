package dev.garbetra.coasterfins.logic.current;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** One current segment between two markers, persisted as NBT. Endpoints are stored by
 *  marker id, never position. Each end of the curve uses either the plus or the minus
 *  heading tip of its marker ({@link #fromPlus}/{@link #toPlus}) as its Bezier handle. */
public final class CurrentSegment {

    /** Default segment speed. */
    public static final double DEFAULT_SPEED = 4.0;

    /** Default width, in blocks. */
    public static final double DEFAULT_WIDTH = 2.0;

    /** Narrowest allowed width, in blocks. */
    public static final double MIN_WIDTH = 0.5;

    /** Widest allowed width, in blocks. */
    public static final double MAX_WIDTH = 8.0;

    /** Slowest allowed speed. */
    public static final double MIN_SPEED = 0.5;

    /** Fastest allowed speed. */
    public static final double MAX_SPEED = 20.0;

    public final UUID id;
    public UUID from;
    public UUID to;
    /** Persisted as "rev". */
    public boolean reversed;

    /** How fast the current pushes, clamped to {@link #MIN_SPEED}..{@link #MAX_SPEED}. */
    public double cruiseSpeed;

    /** How far the path reaches to either side of its centerline, in blocks, clamped to
     *  {@link #MIN_WIDTH}..{@link #MAX_WIDTH}. */
    public double width;
    /** Whether the start uses the from-marker's plus tip (else its minus tip). */
    public boolean fromPlus;
    /** Whether the end uses the to-marker's plus tip (else its minus tip). */
    public boolean toPlus;
    public SegmentKind kind;

    public CurrentSegment(UUID id, UUID from, UUID to, boolean reversed,
                          double cruiseSpeed, double width,
                          boolean fromPlus, boolean toPlus) {
        this(id, from, to, reversed, cruiseSpeed, width, fromPlus, toPlus, SegmentKind.CURRENT);
    }

    public CurrentSegment(UUID id, UUID from, UUID to, boolean reversed,
                          double cruiseSpeed, double width,
                          boolean fromPlus, boolean toPlus,
                          SegmentKind kind) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.reversed = reversed;
        // Out-of-range values from callers or NBT are pulled into range, so speed 0 becomes 0.5
        // and width 12 becomes 8.
        this.cruiseSpeed = Mth.clamp(cruiseSpeed, MIN_SPEED, MAX_SPEED);
        this.width = Mth.clamp(width, MIN_WIDTH, MAX_WIDTH);
        this.fromPlus = fromPlus;
        this.toPlus = toPlus;
        // A null kind becomes CURRENT, so write() can always call kind.name().
        this.kind = kind == null ? SegmentKind.CURRENT : kind;
    }

    /** A new segment of the default kind. See {@link #connect(CurrentMarker, CurrentMarker, SegmentKind)}. */
    public static CurrentSegment connect(CurrentMarker a, CurrentMarker b) {
        return connect(a, b, SegmentKind.CURRENT);
    }

    /** A new segment from {@code a} to {@code b}. Both markers are given a heading toward each
     *  other (handle length a third of the chord) if needed, and each end picks the heading
     *  tip that faces the other marker. */
    public static CurrentSegment connect(CurrentMarker a, CurrentMarker b, SegmentKind kind) {
        // Handles are a third of the chord, so markers 9 blocks apart get 3-block handles.
        double len = a.pos.distanceTo(b.pos) / 3.0;
        a.ensureToward(b.pos, len);
        b.ensureToward(a.pos, len);
        Vec3 ab = b.pos.subtract(a.pos);
        // The plus tip is chosen when the heading points toward the other marker, or is exactly
        // perpendicular to it. The minus tip is chosen when it points away. A marker with no
        // heading uses plus.
        boolean fromPlus = !a.hasHeading() || a.heading.dot(ab) >= 0.0;
        boolean toPlus = !b.hasHeading() || b.heading.dot(a.pos.subtract(b.pos)) >= 0.0;
        return new CurrentSegment(
                UUID.randomUUID(), a.id, b.id, false, 4.0,
                DEFAULT_WIDTH,
                fromPlus,
                toPlus, kind);
    }

    public Vec3 fromHandle(CurrentMarker a) {
        return fromPlus ? a.plusTip() : a.minusTip();
    }

    public Vec3 toHandle(CurrentMarker b) {
        return toPlus ? b.plusTip() : b.minusTip();
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        // These key names are the saved format, and read() uses the same keys. Renaming any of
        // them breaks existing worlds.
        tag.putUUID("id", id);
        tag.putUUID("from", from);
        tag.putUUID("to", to);
        tag.putBoolean("rev", reversed);
        tag.putDouble("spd", cruiseSpeed);
        tag.putDouble("w", width);
        tag.putBoolean("fp", fromPlus);
        tag.putBoolean("tp", toPlus);
        // The kind is stored by enum constant name, so renaming a constant changes what older
        // saves read back.
        tag.putString("kind", kind.name());
        return tag;
    }

    /**
     * A missing "spd" or "w" reads as 0.0 and is clamped to 0.5.
     */
    public static CurrentSegment read(CompoundTag tag) {
        // Missing "fp"/"tp" read as the plus tip; speed and width are clamped by the constructor.
        return new CurrentSegment(
                tag.getUUID("id"),
                tag.getUUID("from"), tag.getUUID("to"),
                tag.getBoolean("rev"), tag.getDouble("spd"), tag.getDouble("w"),
                !tag.contains("fp") || tag.getBoolean("fp"),
                !tag.contains("tp") || tag.getBoolean("tp"),
                SegmentKind.fromName(tag.getString("kind")));
    }
}
