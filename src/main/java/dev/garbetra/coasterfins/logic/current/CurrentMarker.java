package dev.garbetra.coasterfins.logic.current;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One current marker — a world-anchored node whose {@link #pos} the player can drag. An optional
 * {@link #heading} (unit forward + {@link #plusLen}/{@link #minusLen} arm lengths) gives it a
 * +axis and a -axis handle. With no heading it is a bare point anchor edges connect to directly.
 */
public final class CurrentMarker {
    /** Minimum arm length — keeps a handle off the node so it stays grabbable. */
    public static final double MIN_LEN = 0.25;
    /** Maximum arm length. */
    public static final double MAX_LEN = 8.0;

    /**
     * The id is final; edges and sync refer to markers by it.
     */
    public final UUID id;
    /** World position of the node. */
    public Vec3 pos;
    /** Unit forward, or {@link Vec3#ZERO} for a bare anchor node. */
    public Vec3 heading;
    /** Forward (+{@link #heading}) arm length in blocks. Ignored when {@link #heading} is ZERO. */
    public double plusLen;
    /** Reverse (−{@link #heading}) arm length in blocks. Ignored when {@link #heading} is ZERO. */
    public double minusLen;
    /** Whether this marker may sit in air blocks. */
    public boolean airOk;

    /** Bare anchor node (no heading) — handles are just a draggable ball at {@link #pos}. */
    public CurrentMarker(UUID id, Vec3 pos) {
        // The 1.0 arm lengths are ignored until a heading exists. ensureToward later sets only
        // plusLen, so minusLen stays 1.0.
        this(id, pos, Vec3.ZERO, 1.0, 1.0, false);
    }

    public CurrentMarker(UUID id, Vec3 pos, Vec3 heading, double plusLen, double minusLen) {
        this(id, pos, heading, plusLen, minusLen, false);
    }

    public CurrentMarker(UUID id, Vec3 pos, Vec3 heading, double plusLen, double minusLen,
                         boolean airOk) {
        this.id = id;
        this.pos = pos;
        this.heading = heading;
        this.plusLen = plusLen;
        this.minusLen = minusLen;
        this.airOk = airOk;
    }

    /** True for a heading node (has a +/− arm pair) rather than a bare anchor ball. */
    public boolean hasHeading() {
        // A ZERO heading is what makes a node bare; read() yields ZERO when the h* keys are
        // missing.
        return heading.lengthSqr() > 1e-12;
    }

    /** World position of the +axis handle tip. For a bare node this collapses onto {@link #pos}. */
    public Vec3 plusTip() {
        return hasHeading() ? pos.add(heading.scale(plusLen)) : pos;
    }

    /** World position of the −axis handle tip. For a bare node this collapses onto {@link #pos}. */
    public Vec3 minusTip() {
        return hasHeading() ? pos.subtract(heading.scale(minusLen)) : pos;
    }

    /** Whichever handle tip is nearer {@code other} — the end a new edge should leave this node from. */
    public Vec3 tipToward(Vec3 other) {
        if (!hasHeading()) {
            // A bare anchor starts the edge a third of the way toward other.
            Vec3 d = other.subtract(pos);
            // With pos (0,0,0) and other (3,0,0), the edge starts at (1,0,0).
            return d.lengthSqr() < 1e-12 ? pos : pos.add(d.scale(1.0 / 3.0));
        }
        // A target exactly perpendicular to the heading gives a dot of 0 and uses the + tip.
        return heading.dot(other.subtract(pos)) >= 0.0 ? plusTip() : minusTip();
    }

    /**
     * A connect gesture is opening a channel toward {@code other}. A bare node takes that
     * direction as its +axis; otherwise the arm on that side grows to at least {@code len}
     * and is never shortened.
     */
    public void ensureToward(Vec3 other, double len) {
        Vec3 d = other.subtract(pos);
        if (d.lengthSqr() < 1e-12) return;
        d = d.normalize();
        // Arm lengths stay within MIN_LEN..MAX_LEN, so len 20 becomes 8 and len 0 becomes 0.25.
        double l = Mth.clamp(len, MIN_LEN, MAX_LEN);
        if (!hasHeading()) {
            heading = d;
            plusLen = l;
            return;
        }
        if (heading.dot(d) >= 0.0) {
            plusLen = Math.max(plusLen, l);
        } else {
            minusLen = Math.max(minusLen, l);
        }
    }

    /** Drag the {@link #tipToward tip} end of a bare-or-heading arm to {@code world}, horizontally. */
    public void dragTip(Vec3 world) {
        dragTip(world, false);
    }

    /** Drag the {@link #tipToward tip} end of a bare-or-heading arm to {@code world}.
     *  Unless {@code vertical}, the drag is flattened to XZ. */
    public void dragTip(Vec3 world, boolean vertical) {
        Vec3 rel = world.subtract(pos);
        // With vertical false, a drag straight up or down flattens to nearly zero and is ignored
        // by the next check.
        if (!vertical) rel = new Vec3(rel.x, 0.0, rel.z);
        if (rel.lengthSqr() < 1e-8) return;
        // A drag 10 blocks out sets an arm of 8; one 0.1 out sets 0.25.
        double len = Mth.clamp(rel.length(), MIN_LEN, MAX_LEN);
        Vec3 n = rel.normalize();
        // A bare ball's first drag forms the +axis. Dragging to the far side of an existing
        // heading keeps the same line, flips the heading and sets the − arm.
        if (!hasHeading() || n.dot(heading) >= 0.0) { heading = n; plusLen = len; }
        else { heading = n.scale(-1.0); minusLen = len; }
    }

    // ─── NBT ──────────────────────────────────────────────────────────────────

    public CompoundTag write() {
        CompoundTag t = new CompoundTag();
        t.putUUID("id", id);
        t.putDouble("x", pos.x); t.putDouble("y", pos.y); t.putDouble("z", pos.z);
        t.putDouble("hx", heading.x); t.putDouble("hy", heading.y); t.putDouble("hz", heading.z);
        t.putDouble("pl", plusLen);
        t.putDouble("ml", minusLen);
        t.putBoolean("air", airOk);
        return t;
    }

    public static CurrentMarker read(CompoundTag t) {
        Vec3 h = new Vec3(t.getDouble("hx"), t.getDouble("hy"), t.getDouble("hz"));
        // Missing arm lengths default to 1.0.
        double pl = t.contains("pl") ? t.getDouble("pl") : 1.0;
        double ml = t.contains("ml") ? t.getDouble("ml") : 1.0;
        return new CurrentMarker(
                t.getUUID("id"),
                new Vec3(t.getDouble("x"), t.getDouble("y"), t.getDouble("z")),
                h, pl, ml, t.getBoolean("air"));
    }
}
