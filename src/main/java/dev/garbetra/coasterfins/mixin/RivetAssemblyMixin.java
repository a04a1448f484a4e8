package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.logic.RivetHostSurvival;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.silvergold.simulatedcoasters.rivet.RivetAnchorKey;
import dev.silvergold.simulatedcoasters.rivet.RivetAssembly;
import dev.silvergold.simulatedcoasters.rivet.RivetHostIndex;
import dev.silvergold.simulatedcoasters.rivet.RivetHostKey;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Marks the window of a host block move so anchors of other living hosts are left alone.
@Mixin(RivetAssembly.class)
public class RivetAssemblyMixin {

    /**
     * HEAD opens the move window with the source sub-level id before the move rebinds any anchor.
     */
    @Inject(method = "onHostBlocksMoved", at = @At("HEAD"), remap = false)
    private static void coasterfins$beginMove(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform, Iterable<BlockPos> movedSources, UUID sourceSubLevelId, CallbackInfo ci) {
        RivetHostSurvival.beginAssemblyMove(sourceSubLevelId);
    }

    /**
     * RETURN fires only on a normal return; an exception from onHostBlocksMoved skips this close.
     */
    @Inject(method = "onHostBlocksMoved", at = @At("RETURN"), remap = false)
    private static void coasterfins$endMove(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform, Iterable<BlockPos> movedSources, UUID sourceSubLevelId, CallbackInfo ci) {
        RivetHostSurvival.endAssemblyMove();
    }

    // During a move, skip rebinding anchors that belong to a LIVING host other than the moving one.
    // Anchors without a host id, with a dead host, or on the moving host proceed untouched.
    @Inject(method = "rebindAnchor", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coasterfins$keepForeignHost(RivetHostIndex index, ServerLevel level, RivetAnchorKey anchor, RivetHostKey newHostKey, SubLevelAssemblyHelper.AssemblyTransform transform, CallbackInfo ci) {
        // Outside a move window every rebind runs as normal.
        if (!RivetHostSurvival.assemblyMoveActive()) return;
        UUID owner = anchor.host().hostSubLevelId();
        if (owner == null || RivetHostSurvival.livingHost(level, anchor.host()) == null) return;
        UUID moving = RivetHostSurvival.movingHostId();
        // With no moving id recorded, every anchor on a living host is kept. Cancelling leaves the
        // anchor bound to its old host.
        if (moving == null || !owner.equals(moving)) {
            ci.cancel();
        }
    }

}
