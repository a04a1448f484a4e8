package dev.garbetra.coasterfins.logic;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Water checks for a sub-level's hull: whether the hull touches water, and the highest water surface
 * under it.
 */
public final class SubLevelWater {
    private SubLevelWater() {}

    /**
     * The sub-level's world-space center: the cart center for coaster carts, else the bounding-box center
     * when the bounds are small, else the transformed plot-center block. Null when none of these can be
     * resolved to a finite position.
     */
    public static Vec3 worldCenter(SubLevel sub) {
        try {
            // Coaster carts: use the cart's own center.
            if (CoasterCartResolve.isCartSubLevel(sub)) {
                Vector3d c = CoasterCartResolve.cartCenterWorld(sub);
                if (c != null && c.isFinite()) {
                    return new Vec3(c.x, c.y, c.z);
                }
            }
            // Small bodies: the bounding-box center.
            BoundingBox3dc box = sub.boundingBox();
            // Bounds wider or longer than 24, or taller than 16, skip the box centre and use the
            // plot-centre transform.
            if (box != null && box.width() <= 24 && box.length() <= 24 && box.height() <= 16) {
                Vector3d c = box.center();
                if (c != null && c.isFinite()) {
                    return new Vec3(c.x, c.y, c.z);
                }
            }
            // Otherwise: the plot-center block transformed by the sub-level's pose.
            BlockPos c = sub.getPlot().getCenterBlock();
            // The 0.5 offsets aim at the middle of the block rather than its minimum corner.
            Vector3d local = new Vector3d(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);
            Vector3d w = sub.logicalPose().transformPosition(local, new Vector3d());
            if (!w.isFinite()) {
                return null;
            }
            return new Vec3(w.x, w.y, w.z);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** True when the sub-level's world-space hull intersects any water. */
    public static boolean hullTouchesWater(Level level, SubLevel sub, Vec3 pos) {
        AABB hull = hull(sub, pos);
        // Flooring min and max gives inclusive cell ranges. A hull from x 2.3 to 4.0 scans cells
        // 2, 3 and 4, but cell 4 only touches the face at 4.0 and fails the intersects test below.
        int x0 = Mth.floor(hull.minX);
        int y0 = Mth.floor(hull.minY);
        int z0 = Mth.floor(hull.minZ);
        int x1 = Mth.floor(hull.maxX);
        int y1 = Mth.floor(hull.maxY);
        int z1 = Mth.floor(hull.maxZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    FluidState fluid = level.getFluidState(cursor.set(x, y, z));
                    if (fluid.isEmpty() || !fluid.is(FluidTags.WATER)) {
                        continue;
                    }
                    // getHeight is the filled part of the cell, so top is the absolute surface.
                    // For example, cell y 62 with height 0.9 gives top 62.9.
                    double top = y + fluid.getHeight(level, cursor);
                    if (top <= y) {
                        continue; // no water height in this cell
                    }
                    // The water part of the cell must intersect the hull.
                    if (hull.intersects(new AABB(x, y, z, x + 1.0, top, z + 1.0))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Highest water surface Y intersecting the hull, or null when none. */
    public static Double waterSurfaceY(Level level, SubLevel sub, Vec3 pos) {
        AABB hull = hull(sub, pos);
        int x0 = Mth.floor(hull.minX);
        int y0 = Mth.floor(hull.minY);
        int z0 = Mth.floor(hull.minZ);
        int x1 = Mth.floor(hull.maxX);
        int y1 = Mth.floor(hull.maxY);
        int z1 = Mth.floor(hull.maxZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // NEGATIVE_INFINITY marks that no water cell has been found yet; the return turns it into
        // null.
        double best = Double.NEGATIVE_INFINITY;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    FluidState fluid = level.getFluidState(cursor.set(x, y, z));
                    if (fluid.isEmpty() || !fluid.is(FluidTags.WATER)) {
                        continue;
                    }
                    double top = y + fluid.getHeight(level, cursor);
                    // top > best is tested first, so the box is only built and tested for a
                    // surface higher than the best so far.
                    if (top > best && hull.intersects(new AABB(x, y, z, x + 1.0, top, z + 1.0))) {
                        best = top;
                    }
                }
            }
        }
        return best == Double.NEGATIVE_INFINITY ? null : best;
    }

    /**
     * World-space AABB of the body for water checks: the live bounds when they contain {@code pos} and are
     * small enough, else a small box around {@code pos}.
     */
    public static AABB hull(SubLevel sub, Vec3 pos) {
        try {
            BoundingBox3dc box = sub.boundingBox();
            // The live bounds are used only when they contain pos and fit within 16 by 8 by 16;
            // larger bounds, or bounds away from pos, fall back.
            if (box != null && box.contains(pos.x, pos.y, pos.z)
                    && box.height() <= 8.0 && box.width() <= 16.0 && box.length() <= 16.0) {
                AABB aabb = box.toMojang();
                // The size is checked again on the converted box, and both checks must pass.
                if (aabb.getXsize() <= 16.0 && aabb.getZsize() <= 16.0 && aabb.getYsize() <= 8.0) {
                    return aabb;
                }
            }
        } catch (Exception ignored) {
        }
        // The fallback box is 1.6 wide and long and 1.3 tall. It reaches 0.4 below pos and 0.9
        // above it.
        return new AABB(pos.x - 0.8, pos.y - 0.4, pos.z - 0.8, pos.x + 0.8, pos.y + 0.9, pos.z + 0.8);
    }
}
