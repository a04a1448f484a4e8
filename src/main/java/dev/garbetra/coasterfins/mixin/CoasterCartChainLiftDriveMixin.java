/*
 * Skips the chain lift's speed match for a cart when the chain lift span under the cart's graph
 * hit belongs to an anchor that LooseChain reports as loose. In every other case, including any
 * exception during the lookup, the original speed match runs.
 */
package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.logic.LooseChain;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartChainLiftDrive;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftSpanQuery;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CoasterCartChainLiftDrive.class)
public class CoasterCartChainLiftDriveMixin {

    @Inject(
            method = "applySpeedMatch",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void coasterfins$skipLooseChain(final ServerSubLevel sub,
                                                   final ServerLevel level,
                                                   final SubLevelPhysicsSystem physics,
                                                   final CoasterPathTrackFrame.GraphHit hit,
                                                   final CoasterPathTrackFrame.TrackBasis basis,
                                                   final double dt,
                                                   final CallbackInfo ci) {
        // A zero or negative time step, or a missing hit or level, returns without cancelling, so
        // the original method handles those cases itself.
        if (dt <= 0.0 || hit == null || level == null) {
            return;
        }
        // Errors in the span lookup or the loose check are ignored, leaving the speed match to run
        // normally.
        try {
            final ChainLiftSpanQuery.ChainLiftSpanHit span =
                    ChainLiftSpanQuery.findAtGraphHit(level, hit, 0.0);
            // A null span means no chain lift was found at this hit, so nothing is cancelled. A
            // loose anchor cancels the whole speed match for this call.
            if (span != null && LooseChain.isLoose(span.anchor())) {
                ci.cancel();
            }
        } catch (final Exception ignored) {
        }
    }
}
