/*
 * Overrides rivet block shapes and the picked item per position. Each hook first asks
 * SupportRivets.is whether the rivet at that position is a support rivet. For ordinary rivets a
 * hook returns without touching the callback, so RivetBlock's own logic runs. Only the outline
 * shape depends on the looking entity, through the holding check.
 */
package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.item.SupportRivetItem;
import dev.garbetra.coasterfins.logic.SupportRivets;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.rivet.RivetBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Support rivets have no collision or support shape; their outline only appears while
// holding a support rivet.
@Mixin(value = RivetBlock.class, remap = false)
public class RivetBlockMixin {

    @Inject(method = "getShape", at = @At("HEAD"), cancellable = true)
    private void coasterfins$barrierOutline(final BlockState state, final BlockGetter level, final BlockPos pos, final  CollisionContext context, final CallbackInfoReturnable<VoxelShape> cir) {
        // Ordinary rivets fall through to RivetBlock's own outline.
        if (!SupportRivets.is(level, pos)) return;
        if (holding(context)) {
            // Barrier-like: selectable and visible only while holding the item.
            cir.setReturnValue(RivetBlock.shapeForFacing((Direction) state.getValue(RivetBlock.FACING)));
        } else {
            // With an empty outline, a player not holding the item has nothing to select or see
            // outlined.
            cir.setReturnValue(Shapes.empty());
        }
    }

    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void coasterfins$noEntityHitbox(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context, final CallbackInfoReturnable<VoxelShape> cir) {
        // An empty collision shape lets entities pass straight through a support rivet.
        if (SupportRivets.is(level, pos)) cir.setReturnValue(Shapes.empty());
    }

    @Inject(method = "getBlockSupportShape", at = @At("HEAD"), cancellable = true)
    private void coasterfins$noSublevelSupport(final BlockState state, final BlockGetter level, final BlockPos pos, final CallbackInfoReturnable<VoxelShape> cir) {
        // An empty support shape gives a support rivet no face for anything to rest on.
        if (SupportRivets.is(level, pos)) cir.setReturnValue(Shapes.empty());
    }

    @Inject(method = "getCloneItemStack", at = @At("HEAD"), cancellable = true)
    private void coasterfins$pickSupport(final LevelReader level, final BlockPos pos, final BlockState state, CallbackInfoReturnable<ItemStack> cir) {
        // Picking a support rivet yields the support rivet item instead of whatever RivetBlock
        // would return.
        if (SupportRivets.is(level, pos)) cir.setReturnValue(new ItemStack((ItemLike) CFItems.SUPPORT_RIVET.get()));
    }

    /**
     * True only when the context belongs to a player with a support rivet in either the main hand
     * or the off hand.
     */
    private static boolean holding(final CollisionContext context) {
        // Contexts not tied to an entity give false, so the outline stays empty for them.
        if (!((Object) context instanceof EntityCollisionContext ec)) return false;
        if (!(ec.getEntity() instanceof Player p)) return false;
        final SupportRivetItem item = (SupportRivetItem) CFItems.SUPPORT_RIVET.get();
        return p.getMainHandItem().is(item) || p.getOffhandItem().is(item);
    }

}
