// Stand-in for dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.graph;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CoasterPathGraphManager {
    private static final Map<Level, CoasterPathGraph> GRAPHS = Collections.synchronizedMap(new WeakHashMap<>());

    private CoasterPathGraphManager() {
    }

    static CoasterPathGraph graphOf(Level level) {
        return level == null ? null : GRAPHS.computeIfAbsent(level, l -> new CoasterPathGraph());
    }

    public static CoasterPathGraph get(ServerLevel level) {
        return graphOf(level);
    }

    /** World position of parameter t on the edge (following the host sub-level when the track is on one). */
    public static Vec3 sampleEdgePosition(Level level, CoasterPathEdge edge, double t) {
        return sublevelWorldPosition(level, edge.from(), edge.localPosition(Math.max(0, Math.min(1, t))));
    }

    /** The same with a partial tick (boxed; positions here follow the current pose, so it changes nothing). */
    public static Vec3 sampleEdgePosition(Level level, CoasterPathEdge edge, double t, Double partialTick) {
        return sampleEdgePosition(level, edge, t);
    }

    /** Maps p, given in the block space where pos lives, to world space. */
    public static Vec3 sublevelWorldPosition(Level level, BlockPos pos, Vec3 p) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        if (sub == null) return p;
        Vector3d w = sub.logicalPose().transformPosition(new Vector3d(p.x, p.y, p.z));
        return new Vec3(w.x, w.y, w.z);
    }

    public static boolean edgeHostedOnSubLevel(Level level, CoasterPathEdge edge) {
        return Sable.HELPER.getContaining(level, edge.from()) != null;
    }

    /** A block position in the host's plot (the edge's from anchor). */
    public static BlockPos edgeSubLevelAnchor(Level level, CoasterPathEdge edge) {
        return edge.from();
    }
}
