/*
 * While the placement bypass is active, replaces the maximum handle length for a curve edge with
 * 1,000,000. The bypass is read through a reflective lookup of the CoasterTrackPlacement field
 * whose name ends in coasterfins$tlActive.
 */
package dev.garbetra.coasterfins.mixin;

import dev.silvergold.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CoasterPeerCurveHandleLengths.class)
public class CoasterPeerCurveHandleLengthsMixin {

    /**
     * The handler takes only the callback, so it applies whatever arguments the target receives.
     */
    @Inject(method = "maxHandleLengthForEdge", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coasterfins$unlimitedLength(final CallbackInfoReturnable<Double> cir) {
        if (coasterfins$bypassActive()) {
            cir.setReturnValue(1_000_000.0);
        }
    }

    /**
     * Returns false when no matching field exists, when its supplier is null, or when any step
     * throws, so the original length cap then applies.
     */
    @Unique
    private static boolean coasterfins$bypassActive() {
        try {
            Field f = null;
            // The first declared field whose name ends with the suffix is used.
            for (final Field c : CoasterTrackPlacement.class.getDeclaredFields()) {
                if (c.getName().endsWith("coasterfins$tlActive")) {
                    f = c;
                    break;
                }
            }
            if (f == null) {
                return false;
            }
            f.setAccessible(true);
            final BooleanSupplier s = (BooleanSupplier) f.get(null);
            return s != null && s.getAsBoolean();
        } catch (final Throwable ignored) {
        }
        return false;
    }
}
