// Stand-in for net.minecraft.world.item.context.BlockPlaceContext (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Placement targets the clicked block when it is air (replaceable), otherwise the block next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        relativePos = hit.getBlockPos().relative(hit.getDirection());
        replaceClicked = level.getBlockState(hit.getBlockPos()).isAir();
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).isAir(); }

    /** The axis direction closest to where the player looks (down/up/north/... by the largest view component). */
    public Direction getNearestLookingDirection() {
        Player player = getPlayer();
        if (player == null) return Direction.NORTH;
        Vec3 v = player.getViewVector(1.0f);
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        if (ay >= ax && ay >= az) return v.y < 0 ? Direction.DOWN : Direction.UP;
        if (ax >= az) return v.x < 0 ? Direction.WEST : Direction.EAST;
        return v.z < 0 ? Direction.NORTH : Direction.SOUTH;
    }
}
