// Stand-in for dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.graph;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Points on the graph and the track frame there. */
public final class CoasterPathTrackFrame {
    private static final int COARSE = 48;

    private CoasterPathTrackFrame() {
    }

    /** A point on the graph: world point, edge and parameter t. */
    public record GraphHit(Vec3 point, CoasterPathEdge edge, double t) {
    }

    /** Unit frame of the track at a hit: forward (towards t=1), up (banked) and right = forward x up. */
    public record TrackBasis(Vec3 point, Vec3 forward, Vec3 up, Vec3 right) {
    }

    /** The nearest point of any edge to p, if within sqrt(maxDistSq); else null. */
    public static GraphHit nearestGraphHit(Level level, CoasterPathGraph graph, Vec3 p, double maxDistSq) {
        if (graph == null || p == null) return null;
        GraphHit best = null;
        double bestD = maxDistSq;
        for (CoasterPathEdge e : graph.edges()) {
            int bi = 0;
            double bd = Double.MAX_VALUE;
            for (int i = 0; i <= COARSE; i++) {
                double d = CoasterPathGraphManager.sampleEdgePosition(level, e, i / (double) COARSE).distanceToSqr(p);
                if (d < bd) { bd = d; bi = i; }
            }
            double lo = Math.max(0, (bi - 1) / (double) COARSE), hi = Math.min(1, (bi + 1) / (double) COARSE);
            for (int k = 0; k < 40; k++) { // ternary refinement around the coarse minimum
                double m1 = lo + (hi - lo) / 3, m2 = hi - (hi - lo) / 3;
                if (CoasterPathGraphManager.sampleEdgePosition(level, e, m1).distanceToSqr(p)
                        <= CoasterPathGraphManager.sampleEdgePosition(level, e, m2).distanceToSqr(p)) hi = m2;
                else lo = m1;
            }
            double t = (lo + hi) / 2;
            Vec3 at = CoasterPathGraphManager.sampleEdgePosition(level, e, t);
            double d = at.distanceToSqr(p);
            if (d <= bestD) { bestD = d; best = new GraphHit(at, e, t); }
        }
        return best;
    }

    public static TrackBasis trackBasisAtHit(Level level, GraphHit hit, float partialTick) {
        if (hit == null || hit.edge() == null) return null;
        CoasterPathEdge e = hit.edge();
        double t = Math.max(0, Math.min(1, hit.t()));
        double h = 1e-3;
        Vec3 fwd = CoasterPathGraphManager.sampleEdgePosition(level, e, Math.min(1, t + h))
                .subtract(CoasterPathGraphManager.sampleEdgePosition(level, e, Math.max(0, t - h)));
        if (fwd.lengthSqr() < 1e-18) return null;
        fwd = fwd.normalize();
        Vec3 up = hostUp(level, e.from());
        up = up.subtract(fwd.scale(up.dot(fwd)));
        if (up.lengthSqr() < 1e-9) up = new Vec3(1, 0, 0).subtract(fwd.scale(fwd.x));
        up = rotate(up.normalize(), fwd, (1 - t) * bank(level, e.from()) + t * bank(level, e.to()));
        Vec3 point = hit.point() != null ? hit.point() : CoasterPathGraphManager.sampleEdgePosition(level, e, t);
        return new TrackBasis(point, fwd, up, fwd.cross(up).normalize());
    }

    /** The rotation taking model axes onto the basis: +Z to forward, +Y to up (so +X to up x forward). */
    public static Quaterniond quaternionFromTrackBasis(TrackBasis basis) {
        Vec3 f = basis.forward(), u = basis.up(), x = u.cross(f);
        return new Quaterniond().setFromNormalized(new Matrix3d(x.x, x.y, x.z, u.x, u.y, u.z, f.x, f.y, f.z));
    }

    static Vec3 hostUp(Level level, BlockPos pos) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        if (sub == null) return new Vec3(0, 1, 0);
        Vector3d u = sub.logicalPose().transformNormal(new Vector3d(0, 1, 0), new Vector3d());
        return new Vec3(u.x, u.y, u.z);
    }

    private static double bank(Level level, BlockPos anchor) {
        return level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity a ? a.getJointBankRadians() : 0;
    }

    /** Rodrigues rotation of v about the unit axis k. */
    public static Vec3 rotate(Vec3 v, Vec3 k, double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return v.scale(c).add(k.cross(v).scale(s)).add(k.scale(k.dot(v) * (1 - c)));
    }
}
