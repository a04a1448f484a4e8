// Stand-in for dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.graph;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The track graph of one level: anchor nodes joined by bezier edges. */
public class CoasterPathGraph {
    private final List<CoasterPathEdge> edges = new CopyOnWriteArrayList<>();

    public Collection<CoasterPathEdge> edges() {
        return Collections.unmodifiableList(edges);
    }

    /** Stand-in: joins two anchors with a curve through the two inner control points (block space). */
    public CoasterPathEdge addEdge(BlockPos from, BlockPos to, Vec3 control1, Vec3 control2) {
        CoasterPathEdge e = new CoasterPathEdge(from, to, control1, control2);
        edges.removeIf(e::equals);
        edges.add(e);
        return e;
    }

    public boolean removeEdge(CoasterPathEdge edge) {
        return edges.remove(edge);
    }

    /** The edge stored from {@code from} to {@code to} (that direction only), or null. */
    public CoasterPathEdge find(BlockPos from, BlockPos to) {
        for (CoasterPathEdge e : edges) if (e.from().equals(from) && e.to().equals(to)) return e;
        return null;
    }
}
