// Stand-in for net.minecraft.world.level.BlockGetter (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Walks the cells the segment from..to crosses, in order, and returns the first hit on a cell's block shape or
     * (when the context picks it) fluid shape; a miss at `to` when nothing is hit.
     */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        // Segments under 1e-7 long count as misses here, while the game treats only from == to as
        // a miss.
        if (dx * dx + dy * dy + dz * dz < 1.0E-14) return miss(from, to);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        // The walk gives up after 100,000 cells and reports a miss. The game has no such cap, and
        // it first nudges both ends by 1e-7, which this stub skips.
        for (int guard = 0; guard < 100000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult b = ctx.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            BlockHitResult f = ctx.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            if (b != null || f != null) {
                if (b == null) return f;
                if (f == null) return b;
                return from.distanceToSqr(b.getLocation()) <= from.distanceToSqr(f.getLocation()) ? b : f;
            }
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1.0) break;
            if (t == tx) { x += sx; tx += tdx; } else if (t == ty) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        return miss(from, to);
    }

    private static BlockHitResult miss(Vec3 from, Vec3 to) {
        return BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z),
                BlockPos.containing(to.x, to.y, to.z));
    }

}
