/*
 * On each server tick, follows every sub-level's world center to get its per-tick velocity, checks
 * whether its hull touches water, and sends splash particles and plays splash sounds. Last
 * position and in-water state live in two synchronized weak maps keyed by sub-level, and the first
 * tick a sub-level is seen only records its position. Sub-levels held by a current splash once, on
 * entering water. Other sub-levels must be engaged carts moving at least 1 block per second, and
 * these splash on entry and on every even game tick. splash turns the velocity into an intensity,
 * a forward vector and an upward-biased up vector.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.logic.current.CurrentCapture;
import dev.garbetra.coasterfins.network.WaterSplashPayload;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Splashes sub-levels whose hull touches water.
 * <ul>
 *   <li><strong>Force</strong>: from travel speed plus falling speed,
 *       scaled to a 10 b/s reference.</li>
 *   <li><strong>Direction</strong>: travel direction.</li>
 *   <li><strong>Up</strong>: blend travel-up and world-up (never pointing down).</li>
 *   <li><strong>Sound</strong>: vanilla splash when entering water.</li>
 *   <li><strong>Particles</strong>: packet on entry and every other tick to nearby players.</li>
 * </ul>
 */
public final class WaterSplashHandler {

    private WaterSplashHandler() {}

    private static final double MIN_SPEED = 1.0;
    private static final double REF_SPEED = 10.0;
    /** 48 blocks. */
    private static final double VIEW_RANGE_SQ = 48.0 * 48.0;

    /**
     * Center from the previous tick; subtracting it from this tick's center gives velocity in
     * blocks per tick.
     */
    private static final Map<ServerSubLevel, Vec3> LAST_POS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Previous in-water flag; a missing or false value followed by true marks an entry.
     */
    private static final Map<ServerSubLevel, Boolean> IN_WATER = Collections.synchronizedMap(new WeakHashMap<>());

    public static void onLevelTick(final LevelTickEvent.Post event) {
        final Level raw = event.getLevel();
        if (raw.isClientSide()) return;
        if (!(raw instanceof final ServerLevel level)) return;
        // Any exception ends this tick's pass for all remaining sub-levels but is caught here, so
        // it does not reach the tick event.
        try { apply(level); } catch (final Exception ignored) {}
    }

    private static void apply(final ServerLevel level) {
        if (!(SubLevelContainer.getContainer(level) instanceof final ServerSubLevelContainer container)) return;

        for (final ServerSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) { LAST_POS.remove(sub); IN_WATER.remove(sub); continue; }

            final Vec3 pos = SubLevelWater.worldCenter(sub);
            if (pos == null) continue;
            // put returns the old center, so a sub-level with no prior position is recorded and
            // skipped this tick.
            final Vec3 prev = LAST_POS.put(sub, pos);
            if (prev == null) continue;

            final Vec3 vel = pos.subtract(prev);
            // Blocks per tick times 20; for example, 0.5 blocks moved in one tick gives 10 b/s.
            final double speedBps = vel.length() * 20.0;

            final boolean inWater = SubLevelWater.hullTouchesWater(level, sub, pos);
            // IN_WATER is written before the inWater test, so leaving water stores false and the
            // next wet tick counts as entered.
            final boolean entered = !Boolean.TRUE.equals(IN_WATER.put(sub, inWater));

            if (!inWater) continue;

            // Sub-levels held by a current only splash once, on entering the water.
            if (CurrentCapture.isHeld(sub)) {
                // Speed is floored at MIN_SPEED, so a near-still held sub-level gets 1/10 = 0.1,
                // which splash then clamps up to 0.25 intensity.
                if (entered) splash(level, pos, vel, Math.max(speedBps, MIN_SPEED), true);
                continue;
            }

            if (!CoasterCartResolve.isCartSubLevel(sub)) continue;
            if (!CartEngagement.isEngaged(sub)) continue;
            if (speedBps < MIN_SPEED) continue;                 // slow carts don't splash/particle
            // Entering splashes at once on any tick; otherwise only even ticks.
            if (entered || (level.getGameTime() & 1) == 0) {
                splash(level, pos, vel, speedBps, entered);
            }
        }
    }

    /**
     * @param velTick world velocity this tick (blocks/tick)
     * @param speedBps speed in blocks/second
     */
    private static void splash(
        final ServerLevel level,
        final Vec3 pos,
        final Vec3 velTick,
        final double speedBps,
        final boolean playSound
    ) {
        // Only downward motion adds to intensity. For example, falling 0.3 blocks per tick is 6
        // b/s and adds 0.5, so at 10 b/s the intensity is 1.0 + 0.5 = 1.5, kept within 0.25 to
        // 3.2.
        final double downBps = Math.max(0.0, -velTick.y * 20.0);
        final float intensity = (float) Mth.clamp(
            speedBps / REF_SPEED + downBps / 12.0,
            0.25, 3.2
        );

        // Near-zero velocity falls back to +Z as forward.
        final Vec3 forward = velTick.lengthSqr() < 1e-10 ? new Vec3(0, 0, 1) : velTick.normalize();
        final Vec3 worldUp = new Vec3(0, 1, 0);

        // right is forward × world up. For vertical travel this cross product vanishes, so +X is
        // used instead.
        final Vec3 side = forward.cross(worldUp);
        final Vec3 right = side.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : side.normalize();
        // right × forward gives a vector perpendicular to travel, flipped if it points downward.
        Vec3 up = right.cross(forward);
        if (up.lengthSqr() < 1e-8) up = worldUp; else up = up.normalize();
        if (up.y < 0) up = up.scale(-1.0);

        // Blends 0.78 of that vector with 0.28 of world up to tilt the splash toward the sky. For
        // travel along +X, right is (0,0,1) and up is already (0,1,0), so the blend normalizes
        // back to (0,1,0).
        up = safeNormalize(up.scale(0.78).add(worldUp.scale(0.28)));

        // Particles on entry and every other tick, only to players within range
        if (playSound || (level.getGameTime() & 1) == 0) {
            final var payload = new WaterSplashPayload(
                (float) pos.x(), (float) pos.y(), (float) pos.z(),
                (float) forward.x(), (float) forward.y(), (float) forward.z(),
                (float) up.x(), (float) up.y(), (float) up.z(),
                intensity
            );
            // Squared distance is compared with VIEW_RANGE_SQ, so no square root is needed.
            for (final ServerPlayer viewer : level.players()) {
                if (viewer.distanceToSqr(pos.x(), pos.y(), pos.z()) <= VIEW_RANGE_SQ) {
                    PacketDistributor.sendToPlayer(viewer, payload, new CustomPacketPayload[0]);
                }
            }
        }

        // Vanilla sound, louder splash at high intensity
        if (playSound) {
            // Volume rises with intensity: 1.0 gives 0.80, and the 1.0 cap is reached from about
            // 1.44. Pitch varies randomly from 0.80 to 1.10.
            final float volume = Mth.clamp(0.35f + intensity * 0.45f, 0.35f, 1.0f);
            final float pitch = 0.80f + level.getRandom().nextFloat() * 0.30f;
            if (intensity >= 1.35f) {
                level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.NEUTRAL, volume, pitch);
            } else {
                level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, volume, pitch);
            }
        }
    }

    /**
     * Returns world up instead of normalizing a near-zero vector.
     */
    private static Vec3 safeNormalize(final Vec3 v) {
        return v.lengthSqr() < 1e-8 ? new Vec3(0, 1, 0) : v.normalize();
    }
}
