package dev.garbetra.coasterfins;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

/** Builds what coaster tests ride on: straight track edges between anchors, and carts (sub-levels with a cart block). */
public final class Track {
    private Track() {
    }

    public static CoasterPathGraph graph() {
        return CoasterPathGraphManager.get(Host.level());
    }

    /** A straight edge from anchor a to anchor b (the anchor blocks are placed too). */
    public static CoasterPathEdge straight(BlockPos a, BlockPos b) {
        Host.level().setBlock(a, SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get().defaultBlockState(), 3);
        Host.level().setBlock(b, SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get().defaultBlockState(), 3);
        Vec3 ca = Vec3.atCenterOf(a), cb = Vec3.atCenterOf(b);
        return graph().addEdge(a, b, ca.lerp(cb, 1 / 3.0), ca.lerp(cb, 2 / 3.0));
    }

    /** A cart whose cart block's centre sits at {@code centre}. */
    public static ServerSubLevel cart(Vec3 centre) {
        ServerSubLevel sub = container().createSubLevel(new Vector3d(centre.x, centre.y, centre.z));
        sub.getPlot().getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO,
                SimulatedCoasters.COASTER_CART_BLOCK.get().defaultBlockState());
        return sub;
    }

    public static void moveTo(ServerSubLevel sub, Vec3 centre) {
        sub.logicalPose().position().set(centre.x, centre.y, centre.z);
    }

    public static void remove(ServerSubLevel sub) {
        container().remove(sub);
    }

    public static ServerSubLevelContainer container() {
        return (ServerSubLevelContainer) SubLevelContainer.getContainer(Host.level());
    }
}
