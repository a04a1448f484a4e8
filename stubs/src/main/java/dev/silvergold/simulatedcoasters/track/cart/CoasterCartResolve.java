// Stand-in for dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

import java.util.UUID;

public final class CoasterCartResolve {
    private CoasterCartResolve() {
    }

    /** Plot position of the sub-level's cart block, or null (scans the plot bounds). */
    static BlockPos cartBlock(SubLevel sub) {
        if (sub == null || sub.isRemoved() || sub.getPlot() == null) return null;
        BoundingBox3ic b = sub.getPlot().getBoundingBox();
        Level level = sub.getLevel();
        for (int x = b.minX(); x <= b.maxX(); x++)
            for (int y = b.minY(); y <= b.maxY(); y++)
                for (int z = b.minZ(); z <= b.maxZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (level.getBlockState(p).getBlock() instanceof CoasterCartBlock) return p;
                }
        return null;
    }

    public static boolean isCartSubLevel(SubLevel sub) {
        return cartBlock(sub) != null;
    }

    /** World centre of the cart block, or null. */
    public static Vector3d cartCenterWorld(SubLevel sub) {
        BlockPos p = cartBlock(sub);
        return p == null ? null
                : sub.logicalPose().transformPosition(new Vector3d(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5));
    }

    /** The cart whose plot holds pos (a block on the cart), or null. */
    public static SubLevel findCartSubLevelAt(Level level, BlockPos pos) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        return isCartSubLevel(sub) ? sub : null;
    }

    /** The sub-level with a block at world position pos (or whose plot holds pos), or null. */
    public static SubLevel findSubLevelAt(Level level, BlockPos pos) {
        SubLevel containing = Sable.HELPER.getContaining(level, pos);
        if (containing != null) return containing;
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        if (c == null) return null;
        for (SubLevel sub : c.getAllSubLevels()) {
            if (sub.isRemoved()) continue;
            Vector3d l = sub.logicalPose().transformPositionInverse(
                    new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), new Vector3d());
            BlockPos local = BlockPos.containing(l.x, l.y, l.z);
            if (sub.getPlot().contains(local) && !level.getBlockState(local).isAir()) return sub;
        }
        return null;
    }

    public static ServerSubLevel findCartById(ServerLevel level, UUID id) {
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        SubLevel sub = c == null ? null : c.getSubLevel(id);
        return sub instanceof ServerSubLevel s && !s.isRemoved() && isCartSubLevel(s) ? s : null;
    }
}
