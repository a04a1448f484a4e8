package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.logic.RivetHostSurvival;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import dev.silvergold.simulatedcoasters.rivet.RivetHostKey;
import dev.silvergold.simulatedcoasters.rivet.RivetLoadReconciler;
import dev.silvergold.simulatedcoasters.rivet.RivetPlacement;
import dev.silvergold.simulatedcoasters.rivet.RivetPoseAlignment;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Keeps rivets on moved but still living hosts while the load reconciler runs.
@Mixin(value = RivetLoadReconciler.class, remap = false)
public class RivetLoadReconcilerMixin {

    /**
     * This stores the level for the redirects below, which only receive their own call arguments.
     */
    @Inject(method = "reconcile", at = @At("HEAD"))
    private static void coasterfins$begin(final ServerLevel level, final CallbackInfo ci) {
        RivetHostSurvival.beginReconcile(level);
    }

    /**
     * RETURN fires only on a normal return, so an exception in reconcile skips this cleanup.
     */
    @Inject(method = "reconcile", at = @At("RETURN"))
    private static void coasterfins$end(final ServerLevel level, final CallbackInfo ci) {
        RivetHostSurvival.endReconcile();
    }

    // Records the rivet currently being reconciled for the redirects below.
    @Redirect(method = "reconcile", at = @At(value = "INVOKE",
            target = "Ldev/silvergold/simulatedcoasters/rivet/RivetBlockEntity;hostPos()Lnet/minecraft/core/BlockPos;", ordinal = 1), require = 0)
    private static BlockPos coasterfins$noteRivet(final RivetBlockEntity rivet) {
        // ordinal = 1 matches the second hostPos() call in reconcile. The redirects below read
        // this noted rivet. With require = 0 a missed match does not fail the mixin.
        RivetHostSurvival.noteReconcileRivet(rivet);
        return rivet.hostPos();
    }

    // Same as RivetBlockEntityMixin.applyHostLock: substitute non-air for the current rivet's
    // anchor cell when its host is still alive, so a real removal still rebinds/detaches.
    @Redirect(method = "reconcile", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"), require = 0)
    private static BlockState coasterfins$movedHostIsNotAir(final ServerLevel level, final BlockPos pos) {
        // Unlike the RivetBlockEntity version, this catches every getBlockState call in reconcile,
        // not only the anchor cell. It substitutes only for the noted rivet's empty anchor cell.
        final BlockState world = level.getBlockState(pos);
        final RivetBlockEntity rivet = RivetHostSurvival.reconcileRivet();
        // With no rivet noted yet, the real state is returned unchanged.
        return rivet != null && world.isAir() && pos.equals(rivet.hostPos())
                && RivetHostSurvival.keepDespiteEmptyWorldCell(level, rivet)
                ? Blocks.STONE.defaultBlockState() : world;
    }

    // A rivet on a living host is valid. Otherwise the host is invalid when its anchor cell is
    // empty, or when the anchor cell lies inside the rivet's own sub-level.
    @Redirect(method = "reconcile", at = @At(value = "INVOKE",
            target = "Ldev/silvergold/simulatedcoasters/rivet/RivetBlockEntity;hasInvalidHost(Lnet/minecraft/server/level/ServerLevel;Ldev/ryanhcode/sable/sublevel/ServerSubLevel;)Z"), require = 0)
    private static boolean coasterfins$hasInvalidHost(final RivetBlockEntity rivet, final ServerLevel level, final ServerSubLevel rivetSub) {
        // A living host is valid before any block is read.
        if (RivetHostSurvival.keepDespiteEmptyWorldCell(level, rivet)) return false;
        if (level.getBlockState(rivet.hostPos()).isAir()) return true;
        final SubLevel covering = Sable.HELPER.getContaining(level, rivet.hostPos());
        // A non-air cell that is uncovered, or covered by another sub-level, leaves the host
        // valid.
        return covering != null && rivetSub.getUniqueId().equals(covering.getUniqueId());
    }

    // Keep the rivet's own persisted host when the resolver offers a different sub-level and the
    // saved host is not confirmed gone; otherwise forward the rebind unchanged.
    @Redirect(method = "reconcile", at = @At(value = "INVOKE",
            target = "Ldev/silvergold/simulatedcoasters/rivet/RivetBlockEntity;rebindHost(Ldev/silvergold/simulatedcoasters/rivet/RivetHostKey;Lnet/minecraft/core/Direction;Ldev/silvergold/simulatedcoasters/rivet/RivetPlacement$Attachment;)V"))
    private static void coasterfins$keepLivingHost(final RivetBlockEntity rivet, final RivetHostKey incoming, final Direction face, final RivetPlacement.Attachment attachment) {
        // A null level means no reconcile is running, so the rebind is forwarded.
        final ServerLevel level = RivetHostSurvival.reconcileLevel();
        final RivetHostKey saved = rivet.hostKey();
        // Only a DIFFERENT sub-level id (or none) than the saved host counts; a rebind that keeps
        // the same id is forwarded.
        final boolean incomingDiffers = saved.hostSubLevelId() != null
                && (incoming.hostSubLevelId() == null || !incoming.hostSubLevelId().equals(saved.hostSubLevelId()));
        // Returning here keeps the saved key, face and attachment. A saved host with no id never
        // counts as differing, so it always rebinds.
        if (level != null && incomingDiffers && !confirmedGone(level, saved)) return;
        rivet.rebindHost(incoming, face, attachment);
    }

    // The saved host counts as gone when it is not living but its sub-level is still known to the container.
    private static boolean confirmedGone(final ServerLevel level, final RivetHostKey saved) {
        // A living host is never gone.
        if (RivetHostSurvival.livingHost(level, saved) != null) return false;
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        // Only reached with a non-null id, because incomingDiffers requires one. A host the
        // container does not know is not confirmed gone, so it is kept.
        return container != null && container.getSubLevel(saved.hostSubLevelId()) != null;
    }

    // Skip snapping a rivet onto a stale anchor cell; normal snaps run unchanged.
    @Redirect(method = "reconcile", at = @At(value = "INVOKE",
            target = "Ldev/silvergold/simulatedcoasters/rivet/RivetPoseAlignment;alignToNominal(Lnet/minecraft/server/level/ServerLevel;Ldev/ryanhcode/sable/api/sublevel/ServerSubLevelContainer;Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Ldev/silvergold/simulatedcoasters/rivet/RivetBlockEntity;)V"))
    private static void coasterfins$dontSnapToStaleCell(final ServerLevel level, final ServerSubLevelContainer container, final ServerSubLevel rivetSub, final RivetBlockEntity rivet) {
        // A stale anchor keeps the rivet's current pose.
        if (RivetHostSurvival.staleWorldAnchor(level, rivet)) return;
        RivetPoseAlignment.alignToNominal(level, container, rivetSub, rivet);
    }

}
