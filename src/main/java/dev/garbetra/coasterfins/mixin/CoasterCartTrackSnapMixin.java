/*
 * Widens the squared search distance used for a cart that stays engaged with its track, using the
 * configured keep-engaged radius, but only when the cart is engaged and not grabbed. The
 * configured value replaces the original only when it is larger than 2.5 squared.
 */
package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CoasterCartTrackSnap.class)
public class CoasterCartTrackSnapMixin {

    @Inject(method = "engagedTrackSearchDistSq", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coasterfins$widenEngagedSearch(final boolean disengaged,
                                                       final boolean staffEquipRmbGrab,
                                                       final CallbackInfoReturnable<Double> cir) {
        // Disengaged carts and staff grabs keep the original search distance.
        if (disengaged || staffEquipRmbGrab) {
            return;
        }
        try {
            final double r = CoasterFinsConfig.INSTANCE.keepEngagedRadius.get();
            final double search = r * r;
            // The check is on squared values: a radius of 4 gives 16, which exceeds 6.25 and is
            // returned. A radius of 2 gives 4, so the original value stands.
            if (search > 2.5 * 2.5) {
                cir.setReturnValue(search);
            }
        } catch (final Exception ignored) {
        }
    }
}
