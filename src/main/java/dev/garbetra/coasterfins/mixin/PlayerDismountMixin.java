/*
 * Hooks the player's dismount check so that a Create seat flagged through the LOCKED data
 * attachment keeps its rider. The flag is read on every call, so clearing it lets the player leave
 * again at once.
 */
package dev.garbetra.coasterfins.mixin;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.garbetra.coasterfins.registry.CFAttachments;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class PlayerDismountMixin {

    // Outside creative and spectator, a player on a locked seat does not want to stop riding.
    @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
    private void coasterfins$keepCoasterSeat(CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is how the mixin reaches the Player instance it is merged into.
        Player self = (Player) (Object) this;
        if (self.isCreative() || self.isSpectator()) return;
        // A player riding nothing, or any vehicle other than a seat entity, keeps the vanilla
        // answer.
        if (!(self.getVehicle() instanceof SeatEntity seat)) return;
        if (seat.getData(CFAttachments.LOCKED.get())) {
            // Only a locked seat forces false; an unlocked seat leaves the vanilla result alone.
            cir.setReturnValue(false);
        }
    }
}
