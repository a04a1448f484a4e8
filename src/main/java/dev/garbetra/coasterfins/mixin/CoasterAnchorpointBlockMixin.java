/*
 * Turns off five anchor geometry rejection checks while the placement bypass flag is on. Each
 * listed check returns true to reject, so returning false at method head lets the connection pass;
 * with the flag off the originals run. The flag lookup matches the other anchor mixins: a
 * reflected static BooleanSupplier on CoasterTrackPlacement, treated as false when absent, null or
 * failing.
 */
package dev.garbetra.coasterfins.mixin;

import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Disarms the anchor geometry rejections (opposite facing, collinear along
 * facing, impossible bend, coplanar reversal, minimum leg angle) while the
 * placement bypass is active.
 */
@Mixin(value = CoasterAnchorpointBlock.class, remap = false)
public class CoasterAnchorpointBlockMixin {

	/**
	 * One handler serves all five targets because it takes only the callback, so it fits any of
	 * their parameter lists.
	 */
	@Inject(method = {"haveOppositeFacing", "haveSameFacingCollinearAlongFacing", "connectionHasImpossibleBend",
			"connectionReversesOnSameFacingCoplanarPlane", "connectionBelowMinLegAngle"}, at = @At("HEAD"), cancellable = true)
	private static void coasterfins$allowGeometry(CallbackInfoReturnable<Boolean> cir) {
		if (coasterfins$bypassActive()) {
			cir.setReturnValue(false);
		}
	}

	@Unique
	private static boolean coasterfins$bypassActive() {
		try {
			Field field = null;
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
