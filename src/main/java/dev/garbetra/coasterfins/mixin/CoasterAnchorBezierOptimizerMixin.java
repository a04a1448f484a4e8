/*
 * Forces the bezier optimizer's curve checks to pass while the placement bypass flag reports true.
 * Both injections run at method head and, when the flag holds, set a true return so the original
 * check body is skipped; otherwise the original check runs unchanged. The flag is found by
 * reflection on a static BooleanSupplier field of CoasterTrackPlacement whose name ends in
 * coasterfins$tlActive, and it is read fresh on every call.
 */
package dev.garbetra.coasterfins.mixin;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.silvergold.simulatedcoasters.track.CoasterAnchorBezierOptimizer;
import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the placement bypass is active, accept already built bezier curves and
 * skip the minimum curve-radius checks.
 */
@Mixin(value = CoasterAnchorBezierOptimizer.class, remap = false)
public class CoasterAnchorBezierOptimizerMixin {

    /**
     * A null curve falls through to the original check even while the bypass is active.
     */
    @Inject(method = {"isBuiltPlacementCurveValid", "meetsAltSuppressMinCurveRadius"}, at = @At("HEAD"), cancellable = true)
    private static void coasterfins$keepBuiltCurve(BezierConnection bc, CallbackInfoReturnable<Boolean> cir) {
        if (bc != null && coasterfins$bypassActive()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "meetsMinCurveRadiusWithHandleLengths", at = @At("HEAD"), cancellable = true)
    private static void coasterfins$editRadius(
            BezierConnection bc, double h0, double h1, CallbackInfoReturnable<Boolean> cir) {
        if (coasterfins$bypassActive()) {
            cir.setReturnValue(true);
        }
    }

    @Unique
    private static boolean coasterfins$bypassActive() {
        try {
            Field field = null;
            // The field is matched by name suffix, scanning the declared fields on each call; if
            // none matches, the bypass counts as off.
            for (Field f : CoasterTrackPlacement.class.getDeclaredFields()) {
                if (f.getName().endsWith("coasterfins$tlActive")) {
                    field = f;
                    break;
                }
            }
            if (field == null) {
                return false;
            }
            field.setAccessible(true);
            BooleanSupplier s = (BooleanSupplier) field.get(null);
            return s != null && s.getAsBoolean();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
