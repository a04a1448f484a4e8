/*
 * Lets a separate survival check veto the rivet removal that runs when a rivet's host is broken.
 * The rivet block entity is taken from the rivet's sub-level and judged against the server level.
 * When the check says the host should stay, removal is cancelled before any of it runs.
 */
package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.logic.RivetHostSurvival;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import dev.silvergold.simulatedcoasters.rivet.RivetRemoval;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps a rivet's host when its world cell is empty but the host should survive. */
@Mixin(RivetRemoval.class)
public class RivetRemovalMixin {

    /**
     * Injecting at the head means cancelling skips the whole of onHostBroken, not just part of it.
     */
    @Inject(method = "onHostBroken", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coasterfins$keepMovedHost(final ServerLevel level, final ServerSubLevel rivetSub,
                                                  final CallbackInfo ci) {
        final RivetBlockEntity rivet = RivetHostSurvival.rivetBlockEntity(rivetSub);
        // When this returns false, onHostBroken runs unchanged.
        if (RivetHostSurvival.keepDespiteEmptyWorldCell(level, rivet)) {
            ci.cancel();
        }
    }
}
