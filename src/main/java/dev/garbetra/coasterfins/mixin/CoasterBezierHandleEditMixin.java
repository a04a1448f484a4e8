/*
 * Removes the angle and bank clamps from bezier handle edits while a placement bypass is active.
 * Each of the four commit methods is bracketed: a push with the editing player at its start and a
 * pop when it returns, so the clamp checks reached during that commit can see the bypass. The
 * bypass functions live in static fields of CoasterTrackPlacement and are reached here by
 * reflection. Any lookup or call failure is swallowed: the active check then reads false, so the
 * original clamps run, and push or pop does nothing.
 */
package dev.garbetra.coasterfins.mixin;

import dev.silvergold.simulatedcoasters.track.CoasterBezierHandleEdit;
import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CoasterBezierHandleEdit.class)
public class CoasterBezierHandleEditMixin {

    /**
     * Cancels at the head only while the bypass is active, returning the candidate unit vector
     * unchanged so the cone clamp body never runs; otherwise the original clamp runs as usual.
     */
    @Inject(
            method = "clampUnitVectorWithinCone",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void coasterfins$freeCone(
            final Vec3 unitCandidate, final Vec3 unit0, final double maxAngleRad,
            final CallbackInfoReturnable<Vec3> cir) {
        if (coasterfins$bypassActive()) {
            cir.setReturnValue(unitCandidate);
        }
    }

    /**
     * The full descriptor is needed because the target has two overloads of this name. This one
     * takes only the angle, and the next handler covers the one that takes a level and an anchor
     * position.
     */
    @Inject(
            method = "clampJointBankRadians(D)D",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void coasterfins$freeBank(final double thetaRad,
                                             final CallbackInfoReturnable<Double> cir) {
        if (coasterfins$bypassActive()) {
            cir.setReturnValue(thetaRad);
        }
    }

    /**
     * While the bypass is active, the requested bank angle is returned as given, so no
     * position-dependent limit applies.
     */
    @Inject(
            method = "clampJointBankRadians(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;D)D",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void coasterfins$freeBankAt(final Level level, final BlockPos anchorPos,
                                               final double thetaRad,
                                               final CallbackInfoReturnable<Double> cir) {
        if (coasterfins$bypassActive()) {
            cir.setReturnValue(thetaRad);
        }
    }

    /**
     * Pushes before the commit body runs, so every clamp it calls already sees the bypass for this
     * player.
     */
    @Inject(method = "commit", at = @At("HEAD"), remap = false)
    private static void coasterfins$pushCommit(final ServerPlayer player, final BlockPos from,
                                               final BlockPos junction, final int legIndex,
                                               final Vec3 newHandleVector,
                                               final CallbackInfo ci) {
        coasterfins$bypassPush(player);
    }

    /**
     * A RETURN injection runs only on a normal return, so the pop is skipped if the commit throws.
     */
    @Inject(method = "commit", at = @At("RETURN"), remap = false)
    private static void coasterfins$popCommit(final ServerPlayer player, final BlockPos from,
                                              final BlockPos junction, final int legIndex,
                                              final Vec3 newHandleVector,
                                              final CallbackInfo ci) {
        coasterfins$bypassPop();
    }

    /**
     * Same push and pop bracketing as commit, applied to the tilt commit.
     */
    @Inject(method = "commitTilt", at = @At("HEAD"), remap = false)
    private static void coasterfins$pushTilt(final ServerPlayer player, final BlockPos anchorPos,
                                             final Vec3 newHandleVector, final CallbackInfo ci) {
        coasterfins$bypassPush(player);
    }

    @Inject(method = "commitTilt", at = @At("RETURN"), remap = false)
    private static void coasterfins$popTilt(final ServerPlayer player, final BlockPos anchorPos,
                                            final Vec3 newHandleVector, final CallbackInfo ci) {
        coasterfins$bypassPop();
    }

    /**
     * Same bracketing for the lift commit.
     */
    @Inject(method = "commitLift", at = @At("HEAD"), remap = false)
    private static void coasterfins$pushLift(final ServerPlayer player, final BlockPos anchorPos,
                                             final Vec3 newHandleVector, final CallbackInfo ci) {
        coasterfins$bypassPush(player);
    }

    @Inject(method = "commitLift", at = @At("RETURN"), remap = false)
    private static void coasterfins$popLift(final ServerPlayer player, final BlockPos anchorPos,
                                            final Vec3 newHandleVector, final CallbackInfo ci) {
        coasterfins$bypassPop();
    }

    /**
     * Same bracketing for the open-end extension commit.
     */
    @Inject(method = "commitOpenEndExtension", at = @At("HEAD"), remap = false)
    private static void coasterfins$pushOpen(final ServerPlayer player, final BlockPos anchorPos,
                                             final Vec3 newHandleVector,
                                             final CallbackInfo ci) {
        coasterfins$bypassPush(player);
    }

    @Inject(method = "commitOpenEndExtension", at = @At("RETURN"), remap = false)
    private static void coasterfins$popOpen(final ServerPlayer player, final BlockPos anchorPos,
                                            final Vec3 newHandleVector,
                                            final CallbackInfo ci) {
        coasterfins$bypassPop();
    }

    /**
     * Reads false when the field is missing, holds null, has the wrong type or throws, so a failed
     * lookup leaves the clamps in force.
     */
    @Unique
    private static boolean coasterfins$bypassActive() {
        try {
            final BooleanSupplier s = (BooleanSupplier) coasterfins$tlFn("coasterfins$tlActive");
            return s != null && s.getAsBoolean();
        } catch (final Throwable ignored) {
            return false;
        }
    }

    @Unique
    private static void coasterfins$bypassPush(final Player player) {
        try {
            // The unchecked cast is not verified until accept runs, so a wrong function type
            // surfaces as an exception that the catch then swallows.
            final Consumer<Player> s = (Consumer<Player>) coasterfins$tlFn("coasterfins$tlPush");
            if (s != null) s.accept(player);
        } catch (final Throwable ignored) {
        }
    }

    @Unique
    private static void coasterfins$bypassPop() {
        try {
            final Runnable s = (Runnable) coasterfins$tlFn("coasterfins$tlPop");
            if (s != null) s.run();
        } catch (final Throwable ignored) {
        }
    }

    // Reads a static hook field injected into CoasterTrackPlacement, matched by name suffix.
    @Unique
    private static Object coasterfins$tlFn(final String field) throws Exception {
        // Scans declared fields in order and takes the first whose name ends with the requested
        // suffix.
        Field f = null;
        for (Field x : CoasterTrackPlacement.class.getDeclaredFields()) {
            if (x.getName().endsWith(field)) {
                f = x;
                break;
            }
        }
        if (f == null) {
            throw new NoSuchFieldException(field);
        }
        // The hook fields are private, so access has to be opened before reading.
        f.setAccessible(true);
        // A null receiver works because the hook fields are static.
        return f.get(null);
    }
}
