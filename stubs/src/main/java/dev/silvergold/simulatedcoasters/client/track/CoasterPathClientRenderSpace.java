// Stand-in for dev.silvergold.simulatedcoasters.client.track.CoasterPathClientRenderSpace (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.client.track;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame.GraphHit;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame.TrackBasis;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Track samples for edges on a moving sub-level, in render space: the host's pose interpolated by the partial tick. */
public final class CoasterPathClientRenderSpace {
    private CoasterPathClientRenderSpace() {
    }

    /** The host's pose between its last and current one. */
    private static Pose3d renderPose(SubLevel sub, float partialTick) {
        Pose3d p = new Pose3d();
        p.rotationPoint().set(sub.logicalPose().rotationPoint());
        sub.lastPose().position().lerp(sub.logicalPose().position(), partialTick, p.position());
        sub.lastPose().orientation().slerp(sub.logicalPose().orientation(), partialTick, p.orientation());
        return p;
    }

    public static Vec3 sampleEdgePosition(Level level, CoasterPathEdge edge, double t, float partialTick) {
        Vec3 local = edge.localPosition(Math.max(0, Math.min(1, t)));
        SubLevel sub = Sable.HELPER.getContaining(level, edge.from());
        if (sub == null) return local;
        Vector3d w = renderPose(sub, partialTick).transformPosition(new Vector3d(local.x, local.y, local.z));
        return new Vec3(w.x, w.y, w.z);
    }

    /** The current frame turned by the host's rotation from its current to its render pose. */
    public static TrackBasis trackBasisAtHit(Level level, GraphHit hit, float partialTick) {
        TrackBasis now = CoasterPathTrackFrame.trackBasisAtHit(level, hit, partialTick);
        SubLevel sub = now == null ? null : Sable.HELPER.getContaining(level, hit.edge().from());
        if (sub == null) return now;
        Quaterniond delta = renderPose(sub, partialTick).orientation()
                .mul(new Quaterniond(sub.logicalPose().orientation()).conjugate(), new Quaterniond());
        return new TrackBasis(sampleEdgePosition(level, hit.edge(), hit.t(), partialTick), turn(delta, now.forward()),
                turn(delta, now.up()), turn(delta, now.right()));
    }

    private static Vec3 turn(Quaterniond q, Vec3 v) {
        Vector3d r = q.transform(new Vector3d(v.x, v.y, v.z));
        return new Vec3(r.x, r.y, r.z);
    }
}
