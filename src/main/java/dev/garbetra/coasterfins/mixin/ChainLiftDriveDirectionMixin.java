package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.client.LooseChainVisual;
import dev.garbetra.coasterfins.logic.LooseChain;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftDriveDirection;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drive speed for a loose chain. Prepares the loose-chain visual for the span
 * {@code path} and returns a fixed speed; the scroll phase is supplied by
 * {@link ChainLiftSpanRendererMixin}. Only loose anchors are touched.
 */
@Mixin(value = ChainLiftDriveDirection.class, remap = false)
public class ChainLiftDriveDirectionMixin {

    /**
     * For anchors that are not loose, the handler returns without a value and the original speed
     * calculation runs.
     */
    @Inject(method = "signedChainBlocksPerSecond", at = @At("HEAD"), cancellable = true)
    private static void coasterfins$looseChainSpeed(
            CoasterAnchorpointBlockEntity anchor,
            CoasterPathGraphSpans.SpanPath path,
            double partialTick,
            float maxRpm,
            double maxBlocksPerSecond,
            CallbackInfoReturnable<Double> cir) {
        if (!LooseChain.isLoose(anchor)) {
            return;
        }
        // Prepare runs before returning, so the renderer's scrollPhase hook finds a pending loose
        // chain.
        LooseChainVisual.prepare(anchor, path);
        // Fixed speed; where the links sit comes from the renderer's phase.
        cir.setReturnValue(1.0);
    }
}
