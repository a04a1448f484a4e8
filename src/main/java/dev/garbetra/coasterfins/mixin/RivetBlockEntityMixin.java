package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.logic.RivetHostSurvival;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RivetBlockEntity.class, remap = false)
public class RivetBlockEntityMixin {

    // While the host sub-level is still loading, defer the host lock instead of applying it.
    @Inject(method = "applyHostLock", at = @At("HEAD"), cancellable = true)
    private void coasterfins$deferUntilHostLoads(final ServerSubLevel rivetSub, final CallbackInfo ci) {
        final RivetBlockEntity self = (RivetBlockEntity) (Object) this;
        final Level level = self.getLevel();
        // Non-server levels and hosts not pending load get the original lock. In the test below &&
        // binds tighter than ||, so the null check guards only the inBounds call.
        if (!(level instanceof ServerLevel server) || !RivetHostSurvival.hostPendingLoad(server, self)) return;
        // Only defer when the anchor cell is empty or lies inside the sub-level plot area.
        if (server.getBlockState(self.hostPos()).isAir()
                || SubLevelContainer.getContainer(server) != null && SubLevelContainer.getContainer(server).inBounds(self.hostPos())) {
            // The lock is skipped this time, and the retry is keyed by the rivet's own sub-level
            // id.
            ci.cancel();
            RivetHostSurvival.scheduleHostLockRetry(server, rivetSub.getUniqueId());
        }
    }

    // A moved host leaves its anchor cell reading AIR. Substitute a non-air state ONLY when the
    // cell is empty AND the host is still alive, so a real removal still tears the anchor down.
    @Redirect(method = "applyHostLock", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private BlockState coasterfins$movedHostIsNotAir(final ServerLevel level, final BlockPos pos) {
        // Non-air cells pass straight through, so only the AIR case is ever changed.
        final BlockState world = level.getBlockState(pos);
        if (!world.isAir()) return world;
        return RivetHostSurvival.keepDespiteEmptyWorldCell(level, (RivetBlockEntity) (Object) this)
                ? Blocks.STONE.defaultBlockState() : world;
    }

    // If the persisted host is alive, resolve to it unless its anchor cell holds a block that
    // already belongs to a sub-level.
    @Inject(method = "resolveHostSubLevel", at = @At("HEAD"), cancellable = true)
    private void coasterfins$resolveMovedHost(final ServerLevel level, final CallbackInfoReturnable<ServerSubLevel> cir) {
        final RivetBlockEntity self = (RivetBlockEntity) (Object) this;
        // With no living host the original resolver runs.
        final ServerSubLevel host = RivetHostSurvival.livingHost(level, self.hostKey());
        if (host == null) return;
        // An AIR cell goes straight to the saved host. So does a non-air cell that no sub-level
        // contains.
        if (!level.getBlockState(self.hostPos()).isAir()) {
            final SubLevel containing = Sable.HELPER.getContaining(level, self.hostPos());
            if (containing != null) return;
        }
        cir.setReturnValue(host);
    }

    // A world point inside the sub-level plot area gets no world lock: drop the existing one and
    // retry the host lock later.
    @Inject(method = "addWorldLock", at = @At("HEAD"), cancellable = true)
    private void coasterfins$skipPlotGridWorldLock(final ServerSubLevelContainer container, final ServerSubLevel rivetSub, final Vector3d worldPoint, final Vector3d rivetPoint, final Quaterniond orient, final CallbackInfo ci) {
        // A null point or one outside the plot area keeps the original world lock.
        if (worldPoint == null || !container.inBounds(worldPoint)) return;
        ci.cancel();
        final RivetBlockEntity self = (RivetBlockEntity) (Object) this;
        // The old lock is dropped even though no new one is added here.
        self.removeWorldLock();
        if (self.getLevel() instanceof ServerLevel server) {
            // Outside a ServerLevel the lock is only dropped and no retry is queued.
            RivetHostSurvival.scheduleHostLockRetry(server, rivetSub.getUniqueId());
        }
    }

}
