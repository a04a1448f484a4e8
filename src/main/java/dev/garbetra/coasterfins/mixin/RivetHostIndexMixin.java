/*
 * Guards the host index's rivet-breaking step with a check on the anchor's host key. A true answer
 * from keepAnchorDespiteEmptyCell cancels breakRivetAtAnchor before it does anything.
 */
package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.logic.RivetHostSurvival;
import dev.silvergold.simulatedcoasters.rivet.RivetAnchorKey;
import dev.silvergold.simulatedcoasters.rivet.RivetHostIndex;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Keeps a rivet whose anchor cell reads empty when its host is still considered alive.
@Mixin(value = RivetHostIndex.class, remap = false)
public class RivetHostIndexMixin {

    @Inject(method = "breakRivetAtAnchor", at = @At("HEAD"), cancellable = true)
    private void coasterfins$ignoreStaleHostCell(final ServerLevel level, final RivetAnchorKey anchor, final CallbackInfo ci) {
        if (RivetHostSurvival.keepAnchorDespiteEmptyCell(level, anchor.host())) {
            // Cancelling at HEAD skips the whole original method. A false answer lets the break
            // proceed unchanged.
            ci.cancel();
        }
    }

}
