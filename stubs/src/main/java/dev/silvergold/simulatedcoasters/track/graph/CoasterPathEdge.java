// Stand-in for dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.graph;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import java.util.Objects;

/**
 * Track between two anchor nodes: a cubic bezier whose ends are the anchors' block centres and whose two
 * inner control points are the handles, all in the anchors' block space (plot space on a sub-level).
 * t runs from 0 at from() to 1 at to().
 */
public final class CoasterPathEdge {
    private final BlockPos from, to;
    private final Vec3[] p = new Vec3[4];

    public CoasterPathEdge(BlockPos from, BlockPos to, Vec3 control1, Vec3 control2) {
        this.from = from.immutable();
        this.to = to.immutable();
        p[0] = Vec3.atCenterOf(from);
        p[1] = control1;
        p[2] = control2;
        p[3] = Vec3.atCenterOf(to);
    }

    public BlockPos from() { return from; }

    public BlockPos to() { return to; }

    /** Handle of an end (0 = from, 1 = to): its control point minus the anchor centre. */
    public Vec3 handle(int end) {
        return end == 0 ? p[1].subtract(p[0]) : p[2].subtract(p[3]);
    }

    public void setHandle(int end, Vec3 offset) {
        if (end == 0) p[1] = p[0].add(offset);
        else p[2] = p[3].add(offset);
    }

    public CoasterPathEdge copy() {
        return new CoasterPathEdge(from, to, p[1], p[2]);
    }

    /** Curve point at t in block space. */
    public Vec3 localPosition(double t) {
        double u = 1 - t;
        double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
        return new Vec3(a * p[0].x + b * p[1].x + c * p[2].x + d * p[3].x,
                a * p[0].y + b * p[1].y + c * p[2].y + d * p[3].y,
                a * p[0].z + b * p[1].z + c * p[2].z + d * p[3].z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoasterPathEdge e && from.equals(e.from) && to.equals(e.to);
    }

    @Override
    public int hashCode() { return Objects.hash(from, to); }

    @Override
    public String toString() { return "CoasterPathEdge[" + from + " -> " + to + "]"; }
}
