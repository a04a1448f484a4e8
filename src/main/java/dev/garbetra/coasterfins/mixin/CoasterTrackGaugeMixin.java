/*
 * While the placement bypass is active, replaces the curve packet interaction range with 1,000,000
 * blocks, so curve edits from far away are not rejected on distance. The bypass flag is found by
 * reflection on CoasterTrackPlacement, using a field name suffix.
 */
package dev.garbetra.coasterfins.mixin;

import dev.silvergold.simulatedcoasters.track.CoasterTrackGauge;
import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CoasterTrackGauge.class)
public class CoasterTrackGaugeMixin {

    /**
     * When the bypass is inactive, the head injection does nothing and the original range is
     * returned.
     */
    @Inject(
            method = "maxCoasterCurvePacketInteractionRangeBlocks",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void coasterfins$farEdit(final CallbackInfoReturnable<Integer> cir) {
        if (coasterfins$bypassActive()) {
            cir.setReturnValue(1_000_000);
        }
    }

    /**
     * Missing field, null supplier or any exception all read as inactive, so the normal range
     * limit holds.
     */
    @Unique
    private static boolean coasterfins$bypassActive() {
        try {
            Field f = null;
            for (final Field c : CoasterTrackPlacement.class.getDeclaredFields()) {
                if (c.getName().endsWith("coasterfins$tlActive")) {
                    f = c;
                    break;
                }
            }
            if (f == null) {
                return false;
            }
            // The field is private and static, which is why access is opened and it is read with a
            // null receiver.
            f.setAccessible(true);
            final BooleanSupplier s = (BooleanSupplier) f.get(null);
            return s != null && s.getAsBoolean();
        } catch (final Throwable ignored) {
        }
        return false;
    }
}
