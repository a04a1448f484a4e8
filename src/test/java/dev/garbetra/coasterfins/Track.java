package dev.garbetra.coasterfins;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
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

    /** The centre of the cell {@code dx} blocks east along a track laid east-west through {@code pos.offset(0, 1, -3)}. */
    public static Vec3 onTrack(BlockPos pos, double dx) {
        return new Vec3(pos.getX() + 0.5 + dx, pos.getY() + 1.5, pos.getZ() - 2.5);
    }

    /** A cart whose cart block's centre sits at {@code centre}. */
    public static ServerSubLevel cart(Vec3 centre) {
        return body(centre, SimulatedCoasters.COASTER_CART_BLOCK.get());
    }

    /** An empty sub-level whose centre block's centre sits at {@code centre}. */
    public static ServerSubLevel body(Vec3 centre) {
        return container().createSubLevel(new Vector3d(centre.x, centre.y, centre.z));
    }

    /** A sub-level of one block, whose centre sits at {@code centre}. */
    public static ServerSubLevel body(Vec3 centre, Block block) {
        ServerSubLevel sub = body(centre);
        sub.getPlot().getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, block.defaultBlockState());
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
