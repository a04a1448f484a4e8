// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape held as a union of boxes (block-local units). */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = Collections.unmodifiableList(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB r = boxes.get(0);
        for (AABB b : boxes) r = r.minmax(b);
        return r;
    }
    /** Re-cuts the covered volume into few non-overlapping boxes. */
    public VoxelShape optimize() { return Shapes.join(this, Shapes.empty(), BooleanOp.OR); }

    boolean containsPoint(double x, double y, double z) {
        for (AABB b : boxes) if (b.contains(x, y, z)) return true;
        return false;
    }

    /** Nearest hit of the segment from→to on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // Through this stub's AABB.clip, a start inside hits at from itself and a zero-length
        // segment can still hit. Minecraft returns null for a near-zero segment, and for a start
        // inside it gives a hit just past from, marked inside.
        BlockHitResult best = null;
        double bestD = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB w = b.move(pos);
            Optional<Vec3> hit = w.clip(from, to);
            if (hit.isEmpty()) continue;
            Vec3 h = hit.get();
            double d = h.distanceToSqr(from);
            if (d < bestD) { bestD = d; best = new BlockHitResult(h, face(w, h, to.subtract(from)), pos, w.contains(from)); }
        }
        return best;
    }
    private static Direction face(AABB b, Vec3 h, Vec3 dir) {
        double e = 1.0E-7;
        if (Math.abs(h.x - b.minX) < e) return Direction.WEST;
        if (Math.abs(h.x - b.maxX) < e) return Direction.EAST;
        if (Math.abs(h.y - b.minY) < e) return Direction.DOWN;
        if (Math.abs(h.y - b.maxY) < e) return Direction.UP;
        if (Math.abs(h.z - b.minZ) < e) return Direction.NORTH;
        if (Math.abs(h.z - b.maxZ) < e) return Direction.SOUTH;
        return Direction.getNearest(-dir.x, -dir.y, -dir.z);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
