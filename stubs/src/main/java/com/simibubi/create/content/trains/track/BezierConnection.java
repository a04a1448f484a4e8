// Stand-in for com.simibubi.create.content.trains.track.BezierConnection (Create): plain, written from the mod's calls.
package com.simibubi.create.content.trains.track;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A curved track piece between two block entities: their positions, the curve's end points and end axes. */
public class BezierConnection {
    public final Couple<BlockPos> bePositions;
    public final Couple<Vec3> starts;
    public final Couple<Vec3> axes;

    public BezierConnection(Couple<BlockPos> bePositions, Couple<Vec3> starts, Couple<Vec3> axes) {
        this.bePositions = bePositions;
        this.starts = starts;
        this.axes = axes;
    }

    /** Curve point at t: a cubic through the two ends with the axes as handle vectors. */
    public Vec3 getPosition(double t) {
        Vec3 p0 = starts.getFirst(), p3 = starts.getSecond(), p1 = p0.add(axes.getFirst()), p2 = p3.add(axes.getSecond());
        double u = 1 - t;
        return p0.scale(u * u * u).add(p1.scale(3 * u * u * t)).add(p2.scale(3 * u * t * t)).add(p3.scale(t * t * t));
    }

    /** Arc length (sampled). */
    public double getLength() {
        double len = 0;
        Vec3 prev = getPosition(0);
        for (int i = 1; i <= 64; i++) {
            Vec3 p = getPosition(i / 64.0);
            len += p.distanceTo(prev);
            prev = p;
        }
        return len;
    }

    /** Segments drawn for the curve: two per block of length, at least one. */
    public int getSegmentCount() {
        double len = getLength();
        return Double.isFinite(len) ? Math.max(1, (int) Math.ceil(len * 2)) : 0;
    }

    /** Box around the sampled curve, widened by half a block. */
    public AABB getBounds() {
        Vec3 p = getPosition(0);
        double x0 = p.x, y0 = p.y, z0 = p.z, x1 = p.x, y1 = p.y, z1 = p.z;
        for (int i = 1; i <= 32; i++) {
            p = getPosition(i / 32.0);
            x0 = Math.min(x0, p.x); y0 = Math.min(y0, p.y); z0 = Math.min(z0, p.z);
            x1 = Math.max(x1, p.x); y1 = Math.max(y1, p.y); z1 = Math.max(z1, p.z);
        }
        return new AABB(x0, y0, z0, x1, y1, z1).inflate(0.5);
    }
}
