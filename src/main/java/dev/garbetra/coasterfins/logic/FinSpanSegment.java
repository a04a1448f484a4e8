/*
 * Records one slice of a selected span: an edge given by its two end positions, a fraction range
 * tLo to tHi along it, and a travel direction. A live graph edge matches the slice whichever way
 * round it is stored, because a reversed edge's fraction is mirrored before the range check.
 * worldTangentTowardEnd samples the live edge to give a unit direction of travel, and write and
 * read carry the record through NBT.
 */
package dev.garbetra.coasterfins.logic;

import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One graph-edge slice of a fin's selected span.
 */
public record FinSpanSegment(BlockPos from, BlockPos to, double tLo, double tHi, boolean towardTo) {
    /**
     * A small tolerance, so that fractions exactly at tLo or tHi still count as inside despite
     * rounding.
     */
    private static final double T_EPS = 1.0e-5;

    public boolean matches(CoasterPathEdge edge, double t) {
        if (!sameEdge(edge)) return false;
        // Edges can be stored in either orientation; a reversed edge is checked at the mirrored fraction.
        return inRange(storedT(edge, t));
    }

    private boolean inRange(double t) {
        return t >= tLo - T_EPS && t <= tHi + T_EPS;
    }

    public boolean sameEdge(CoasterPathEdge edge) {
        return (from.equals(edge.from()) && to.equals(edge.to()))
                || (from.equals(edge.to()) && to.equals(edge.from()));
    }

    /**
     * For example, if the live edge runs to-to-from, a live t of 0.3 maps to a stored t of 0.7.
     */
    public double storedT(CoasterPathEdge liveEdge, double liveT) {
        return reversedVs(liveEdge) ? 1.0 - liveT : liveT;
    }

    public boolean reversedVs(CoasterPathEdge liveEdge) {
        return from.equals(liveEdge.to()) && to.equals(liveEdge.from());
    }

    public Vec3 worldTangentTowardEnd(Level level, CoasterPathEdge liveEdge, double liveT) {
        // Uses a finite difference over a ±0.02 window clamped to [0, 1]. If clamping collapses
        // the window, for example when liveT lies outside [0, 1], the whole edge is sampled
        // instead.
        double ta = Math.max(0.0, liveT - 0.02);
        double tb = Math.min(1.0, liveT + 0.02);
        if (tb - ta < 1.0e-6) {
            ta = 0.0;
            tb = 1.0;
        }
        Vec3 pb = CoasterPathGraphManager.sampleEdgePosition(level, liveEdge, tb);
        Vec3 pa = CoasterPathGraphManager.sampleEdgePosition(level, liveEdge, ta);
        Vec3 incT = pb.subtract(pa);
        // A zero-length difference gives no direction, so a zero vector is returned rather than
        // normalising it.
        if (incT.lengthSqr() < 1.0e-12) return Vec3.ZERO;

        boolean sameOrientation = from.equals(liveEdge.from()) && to.equals(liveEdge.to());
        // The sign flips once for travelling toward from and once for a reversed live edge. For
        // example, towardTo true on a reversed edge gives -1.
        int dirSign = (towardTo ? 1 : -1) * (sameOrientation ? 1 : -1);
        return incT.normalize().scale(dirSign);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("From", from.asLong());
        tag.putLong("To", to.asLong());
        tag.putDouble("TLo", tLo);
        tag.putDouble("THi", tHi);
        tag.putBoolean("TowardTo", towardTo);
        return tag;
    }

    public static FinSpanSegment read(CompoundTag tag) {
        // A tag without TowardTo is read as true.
        return new FinSpanSegment(
                BlockPos.of(tag.getLong("From")),
                BlockPos.of(tag.getLong("To")),
                tag.getDouble("TLo"),
                tag.getDouble("THi"),
                !tag.contains("TowardTo") || tag.getBoolean("TowardTo"));
    }
}
