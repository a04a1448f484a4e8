// Stand-in for net.createmod.ponder.api.scene.SceneBuildingUtil (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Helpers a storyboard uses to name positions, selections and points of the scene. */
public class SceneBuildingUtil {
    private final Grid grid = new Grid();
    private final Select select = new Select();
    private final Vectors vector = new Vectors();

    public Grid grid() { return grid; }
    public Select select() { return select; }
    public Vectors vector() { return vector; }

    public static class Grid {
        public BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }
    }

    public static class Select {
        /** The box between two corners, both included. */
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            Set<BlockPos> set = new LinkedHashSet<>();
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) set.add(new BlockPos(x, y, z));
            return new Selection(set);
        }
        public Selection position(int x, int y, int z) { return fromTo(x, y, z, x, y, z); }
        public Selection position(BlockPos pos) { return position(pos.getX(), pos.getY(), pos.getZ()); }
    }

    public static class Vectors {
        public Vec3 of(double x, double y, double z) { return new Vec3(x, y, z); }
        public Vec3 centerOf(BlockPos pos) { return Vec3.atCenterOf(pos); }
        public Vec3 centerOf(int x, int y, int z) { return centerOf(new BlockPos(x, y, z)); }
        public Vec3 topOf(int x, int y, int z) { return centerOf(x, y, z).add(0, 0.5, 0); }
        /** The centre of one face of the block. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return centerOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        }
    }
}
