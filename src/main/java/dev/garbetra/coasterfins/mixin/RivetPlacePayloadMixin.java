/*
 * Threads a support flag through the server-side rivet placement handler. The item check sets or
 * clears the placement flag held in SupportRivets. The tryPlace redirect later reads that flag to
 * mark the new rivet's block entity, then clears it. The flag is the only state the two redirects
 * share, so marking relies on the item check having run first in the same handler.
 */
package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.item.SupportRivetItem;
import dev.garbetra.coasterfins.logic.SupportRivets;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.rivet.RivetPlacePayload;
import dev.silvergold.simulatedcoasters.rivet.RivetPlacement;
import dev.silvergold.simulatedcoasters.rivet.RivetSpawner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Arms the support marker when RivetPlacePayload accepts a held support rivet, then marks
// the spawned rivet block.
@Mixin(value = RivetPlacePayload.class, remap = false)
public class RivetPlacePayloadMixin {

    @Redirect(method = "lambda$handleOnServer$2", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;is(Lnet/minecraft/core/Holder;)Z"))
    private static boolean coasterfins$acceptSupportRivet(final ItemStack stack, final Holder<Item> holder) {
        // An ordinary rivet is accepted as before, and the flag is cleared so a leftover flag
        // cannot mark it.
        if (stack.is(holder)) {
            SupportRivets.endPlacement();
            return true;
        }
        // A support rivet item fails the original holder check but is still accepted, with the
        // flag armed.
        if (stack.getItem() instanceof SupportRivetItem) {
            SupportRivets.beginPlacement();
            return true;
        }
        // Any other item is rejected as in the original check, again leaving the flag cleared.
        SupportRivets.endPlacement();
        return false;
    }

    // tryPlace returns the sub-level holding the placed block, so mark it here.
    @Redirect(method = "lambda$handleOnServer$2", at = @At(value = "INVOKE", target = "Ldev/silvergold/simulatedcoasters/rivet/RivetSpawner;tryPlace(Lnet/minecraft/server/level/ServerLevel;Ldev/silvergold/simulatedcoasters/rivet/RivetPlacement$Resolved;)Ldev/ryanhcode/sable/sublevel/ServerSubLevel;"))
    private static ServerSubLevel coasterfins$markSupport(final ServerLevel level, final RivetPlacement.Resolved placement) {
        // The real spawner runs unchanged; a null result means nothing was placed.
        final ServerSubLevel placed = RivetSpawner.tryPlace(level, placement);
        // Always clear the marker; only mark when something was placed.
        try {
            if (placed != null && SupportRivets.placing()) {
                // The rivet's block entity is looked up at the origin of the returned sub-level's
                // embedded level.
                final BlockEntity be = placed.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO);
                SupportRivets.mark(be);
            }
        } finally {
            // The finally block clears the flag even if marking throws, so the next placement
            // starts unarmed.
            SupportRivets.endPlacement();
        }
        return placed;
    }

}
