// Stand-in for net.minecraft.world.phys.BlockHitResult (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    /**
     * The inside flag is dropped, unlike Minecraft's BlockHitResult, which stores it for
     * isInside().
     */
    public BlockHitResult(Vec3 loc, Direction dir, BlockPos pos, boolean inside) { this(false, loc, dir, pos); }
    private BlockHitResult(boolean miss, Vec3 loc, Direction dir, BlockPos pos) {
        super(loc); this.miss = miss; this.direction = dir; this.blockPos = pos;
    }
    public static BlockHitResult miss(Vec3 loc, Direction dir, BlockPos pos) { return new BlockHitResult(true, loc, dir, pos); }

    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }
    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
