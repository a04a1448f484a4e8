/*
 * Takes over the seat entity's tick only for seats that carry a stored seat position attachment,
 * while all other seats keep Create's normal tick. For those seats none of the original tick runs.
 * The server only discards them once they have no passenger.
 */
package dev.garbetra.coasterfins.mixin;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.garbetra.coasterfins.registry.CFAttachments;

import java.util.Optional;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Seats carrying a stored seat position skip Create's own tick and despawn
 * once nobody rides them.
 */
@Mixin(SeatEntity.class)
public class SeatEntityMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void coasterfins$keepOffsetSeats(final CallbackInfo ci) {
        final SeatEntity self = (SeatEntity) (Object) this;
        final Optional<BlockPos> stored = self.getData(CFAttachments.SEAT_POS.get());
        // With no stored position this is a plain seat, so control returns to Create's own tick.
        if (stored.isEmpty()) return;
        // Discarding needs the server side, no passenger and tickCount above 5, so a riderless
        // seat at tickCount 0 to 5 is still kept.
        if (!self.level().isClientSide && !self.isVehicle() && self.tickCount > 5) {
            self.discard();
        }
        // Cancels whether or not the seat was discarded, so Create's tick never runs for these
        // seats.
        ci.cancel();
    }
}
