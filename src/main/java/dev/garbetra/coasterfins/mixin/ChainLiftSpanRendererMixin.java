package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.client.LooseChainVisual;
import dev.silvergold.simulatedcoasters.client.track.ChainLiftSpanRenderer;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Per-frame scroll for a loose chain: while a loose chain is pending, the
 * constant-speed {@code scrollPhase} is replaced by {@link LooseChainVisual}'s
 * phase; otherwise SC's own phase is used.
 */
@Mixin(value = ChainLiftSpanRenderer.class, remap = false)
public class ChainLiftSpanRendererMixin {

    @Inject(method = "scrollPhase", at = @At("HEAD"), cancellable = true)
    private static void coasterfins$looseChainPhase(
            double signedBlocksPerSecond,
            Level level,
            float partialTick,
            CallbackInfoReturnable<Float> cir) {
        // With nothing pending, no value is set and the renderer's own phase runs.
        // signedBlocksPerSecond is ignored when replaced.
        if (LooseChainVisual.hasPending()) {
            cir.setReturnValue(LooseChainVisual.tickPhase(level, partialTick));
        }
    }
}
