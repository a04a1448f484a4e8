/*
 * Lets an anchor accept any peer position other than its own while the placement bypass flag is
 * on, by returning true from canAcceptAnchorPeer before its own checks run. When the flag is off,
 * or the peer is null or equals this anchor's position, the original method decides. The flag is
 * read through the same reflective lookup of a BooleanSupplier field on CoasterTrackPlacement.
 */
package dev.garbetra.coasterfins.mixin;

import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * More than two anchor legs: while the placement bypass is active, an anchor
 * accepts any peer other than itself.
 */
@Mixin(value = CoasterAnchorpointBlockEntity.class, remap = false)
public class CoasterAnchorpointBlockEntityMixin {

	@Inject(method = "canAcceptAnchorPeer", at = @At("HEAD"), cancellable = true)
	@SuppressWarnings("null")
	private void coasterfins$moreLegs(BlockPos peer, CallbackInfoReturnable<Boolean> cir) {
		if (!coasterfins$bypassActive()) {
			return;
		}
		BlockEntity self = (BlockEntity) (Object) this;
		// Example: an anchor at 0,64,0 offered peer 0,64,0 still gets the original answer, so this
		// path never links an anchor to itself.
		if (peer != null && !peer.equals(self.getBlockPos())) {
			cir.setReturnValue(true);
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
