/*
 * Adds static hook fields to CoasterTrackPlacement that hold the bypass functions. The other
 * handle, gauge, length and edit hooks find these fields by their name suffix. Nothing in this
 * class assigns them, and while one is null its helper reads as off or does nothing. tryConnect
 * and tryConnectSecondAnchorFromCurve are bracketed by push and pop. While the bypass is active,
 * the span, distance and preview-skip checks return false for connections inside one sub-level,
 * and the leg count read is forced to zero. The heavy curve preview check is replaced by bounds
 * checks.
 */
package dev.garbetra.coasterfins.mixin;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CoasterTrackPlacement.class)
public class CoasterTrackPlacementMixin {

    /**
     * The limit for a drawn sharp-curve preview. It caps the endpoint distance (compared squared,
     * 262144), the curve length, and each side of its bounding box.
     */
    private static final double PREVIEW_SPAN_BLOCKS = 512.0;

    /**
     * The highest segment count for which a bypassed sharp-curve preview is still drawn.
     */
    private static final int PREVIEW_SEGMENT_CAP = 4096;

    /**
     * Reports whether the bypass is active for the current call. The other hooks read it
     * reflectively as well as through the helper below.
     */
    @Unique
    private static BooleanSupplier coasterfins$tlActive;

    /**
     * Called with the player at the start of each bracketed placement or edit call.
     */
    @Unique
    private static Consumer<Player> coasterfins$tlPush;

    /**
     * Called when a bracketed call returns, undoing the matching push.
     */
    @Unique
    private static Runnable coasterfins$tlPop;

    /**
     * Tested only in tryConnect, to decide whether the cached placement must be dropped.
     */
    @Unique
    private static Predicate<Player> coasterfins$tlEnabledFor;

    /**
     * Holds the bypass state that was in force when the cached placement was last kept; its setter
     * is the next field.
     */
    @Unique
    private static BooleanSupplier coasterfins$tlLastCached;

    @Unique
    private static Consumer<Boolean> coasterfins$tlSetLastCached;

    @Inject(
            method = "tryConnect",
            at = @At("HEAD"),
            remap = false
    )
    private static void coasterfins$push(final Level level,
                                         final Player player,
                                         final BlockPos pos2,
                                         final BlockState state2,
                                         final ItemStack stack,
                                         final boolean holdingCtrl,
                                         final boolean holdingAlt,
                                         final boolean allowCache,
                                         final CallbackInfoReturnable<CoasterTrackPlacement.PlacementInfo> cir) {
        // Drop the cached placement whenever the bypass state changes so limits are re-evaluated.
        final boolean now = coasterfins$bypassEnabledFor(player);
        // Example: the last stored state is false and the player now has the bypass. The cache is
        // cleared and true is stored, so the next call in the same state keeps whatever the
        // original method caches.
        if (now != coasterfins$lastCachedBypass()) {
            CoasterTrackPlacement.cached = null;
            coasterfins$setLastCachedBypass(now);
        }
        // The push comes after the cache check, so the bypass is in force for the whole original
        // body.
        coasterfins$bypassPush(player);
    }

    /**
     * Pops on return. A throw from tryConnect skips this, since RETURN injections fire only on
     * normal returns.
     */
    @Inject(
            method = "tryConnect",
            at = @At("RETURN"),
            remap = false
    )
    private static void coasterfins$pop(final Level level,
                                        final Player player,
                                        final BlockPos pos2,
                                        final BlockState state2,
                                        final ItemStack stack,
                                        final boolean holdingCtrl,
                                        final boolean holdingAlt,
                                        final boolean allowCache,
                                        final CallbackInfoReturnable<CoasterTrackPlacement.PlacementInfo> cir) {
        coasterfins$bypassPop();
    }

    /**
     * The full descriptor selects this overload of tryConnectSecondAnchorFromCurve.
     */
    @Inject(method = "tryConnectSecondAnchorFromCurve(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/InteractionHand;)Z", at = @At("HEAD"), remap = false)
    private static void coasterfins$pushSecond(final Level level,
                                               final Player player,
                                               final ItemStack stack,
                                               final BlockPos clickedBlock,
                                               final InteractionHand hand,
                                               final CallbackInfoReturnable<Boolean> cir) {
        coasterfins$bypassPush(player);
    }

    @Inject(method = "tryConnectSecondAnchorFromCurve(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/InteractionHand;)Z", at = @At("RETURN"), remap = false)
    private static void coasterfins$popSecond(final Level level,
                                              final Player player,
                                              final ItemStack stack,
                                              final BlockPos clickedBlock,
                                              final InteractionHand hand,
                                              final CallbackInfoReturnable<Boolean> cir) {
        coasterfins$bypassPop();
    }

    /**
     * Replaces every legCount() call inside tryConnectSecondAnchorFromCurve. While the bypass is
     * active, the target sees 0 instead of the anchor's real count; otherwise the real count is
     * passed through.
     */
    @Redirect(
            method = "tryConnectSecondAnchorFromCurve(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/InteractionHand;)Z",
            at = @At(value = "INVOKE",
                    target = "Ldev/silvergold/simulatedcoasters/track/anchor/CoasterAnchorpointBlockEntity;legCount()I"),
            remap = false
    )
    private static int coasterfins$ignoreLegCap(final CoasterAnchorpointBlockEntity anchor) {
        if (coasterfins$bypassActive()) {
            return 0;
        }
        return anchor.legCount();
    }

    @Inject(method = "anchorConnectionExceedsMaxSpan", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coasterfins$span(final Level level,
                                         final BlockPos a,
                                         final BlockPos b,
                                         final CallbackInfoReturnable<Boolean> cir) {
        // Because of short-circuiting, the sub-level check runs only while the bypass is active.
        // Connections that cross sub-levels keep the original span check.
        if (coasterfins$bypassActive() && !CoasterTrackPlacement.anchorConnectionAcrossSubLevels(level, a, b)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "anchorConnectionTooFar", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coasterfins$tooFar(final Level level,
                                           final BlockPos a,
                                           final BlockPos b,
                                           final CallbackInfoReturnable<Boolean> cir) {
        // Same rule as the span check: the distance limit is lifted only within one sub-level.
        if (coasterfins$bypassActive() && !CoasterTrackPlacement.anchorConnectionAcrossSubLevels(level, a, b)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "shouldSkipAnchorPreviewDraw", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coasterfins$drawLongPreview(final Level level,
                                                    final BlockPos a,
                                                    final BlockPos b,
                                                    final CallbackInfoReturnable<Boolean> cir) {
        // Returning false means the anchor preview is drawn rather than skipped, again only within
        // one sub-level.
        if (coasterfins$bypassActive() && !CoasterTrackPlacement.anchorConnectionAcrossSubLevels(level, a, b)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * require = 0 lets this injection find no target without failing. A return of true skips the
     * heavy preview and false draws it. When the bypass is off or the connection is null, the
     * original decides.
     */
    @Inject(method = "shouldSkipHeavyCurvePreview", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private static void coasterfins$drawSharpPreview(final BezierConnection bc,
                                                     final CallbackInfoReturnable<Boolean> cir) {
        if (!coasterfins$bypassActive() || bc == null) {
            return;
        }
        // Only draw the preview for curves whose size stays within sane bounds; skip anything else.
        final BlockPos a = bc.bePositions.getFirst();
        final BlockPos b = bc.bePositions.getSecond();
        // Endpoints 600 blocks apart give 360000, which exceeds 262144, so the preview is skipped.
        if (a == null || b == null || a.distSqr(b) > PREVIEW_SPAN_BLOCKS * PREVIEW_SPAN_BLOCKS) {
            cir.setReturnValue(true);
            return;
        }
        final double length = bc.getLength();
        // A NaN, infinite, zero or negative length, or a length over 512, skips the preview.
        if (!Double.isFinite(length) || length <= 0.0 || length > PREVIEW_SPAN_BLOCKS) {
            cir.setReturnValue(true);
            return;
        }
        final int segments = bc.getSegmentCount();
        // Only segment counts from 1 to 4096 are drawn.
        if (segments <= 0 || segments > PREVIEW_SEGMENT_CAP) {
            cir.setReturnValue(true);
            return;
        }
        final AABB bounds = bc.getBounds();
        final double dx = bounds.getXsize();
        final double dy = bounds.getYsize();
        final double dz = bounds.getZsize();
        // A box with a non-finite or negative side also skips the preview; flat boxes are drawn.
        if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz)
                || dx < 0.0 || dy < 0.0 || dz < 0.0
                || dx > PREVIEW_SPAN_BLOCKS || dy > PREVIEW_SPAN_BLOCKS || dz > PREVIEW_SPAN_BLOCKS) {
            cir.setReturnValue(true);
            return;
        }
        // Once every bound holds, false is forced, so the preview is drawn even where the original
        // check would skip it.
        cir.setReturnValue(false);
    }

    @Unique
    private static boolean coasterfins$bypassActive() {
        final BooleanSupplier s = coasterfins$tlActive;
        return s != null && s.getAsBoolean();
    }

    @Unique
    private static boolean coasterfins$bypassEnabledFor(final Player player) {
        final Predicate<Player> s = coasterfins$tlEnabledFor;
        return s != null && s.test(player);
    }

    @Unique
    private static void coasterfins$bypassPush(final Player player) {
        final Consumer<Player> s = coasterfins$tlPush;
        if (s != null) s.accept(player);
    }

    @Unique
    private static void coasterfins$bypassPop() {
        final Runnable s = coasterfins$tlPop;
        if (s != null) s.run();
    }

    /**
     * Reads false when no supplier is set, so the first call that finds the bypass enabled clears
     * the cache.
     */
    @Unique
    private static boolean coasterfins$lastCachedBypass() {
        final BooleanSupplier s = coasterfins$tlLastCached;
        return s != null && s.getAsBoolean();
    }

    @Unique
    private static void coasterfins$setLastCachedBypass(final boolean value) {
        final Consumer<Boolean> s = coasterfins$tlSetLastCached;
        if (s != null) s.accept(value);
    }
}
