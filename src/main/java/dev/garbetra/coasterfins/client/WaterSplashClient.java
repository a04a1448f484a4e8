/*
 * Turns a splash payload into a burst of drop and spray particles on the client. It builds a frame
 * of forward, up and side vectors from the payload, scales speed, spread and particle counts by
 * the clamped intensity, and scatters origins around an impact centre. fan picks a direction
 * tilted up and sideways from forward, and jet turns that direction into a jittered velocity.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.network.WaterSplashPayload;
import dev.garbetra.coasterfins.registry.CFParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class WaterSplashClient {

    private WaterSplashClient() {}

    public static void spawn(WaterSplashPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no client world loaded nothing is spawned.
        if (level == null) return;

        Vec3 forward = new Vec3(payload.fx(), payload.fy(), payload.fz());
        Vec3 up = new Vec3(payload.ux(), payload.uy(), payload.uz());
        // A zero-length forward or up vector cannot give a frame, so the splash is dropped.
        if (forward.lengthSqr() < 1.0E-8D || up.lengthSqr() < 1.0E-8D) return;
        forward = forward.normalize();
        up = up.normalize();

        // If forward is parallel to up the world Y axis is tried, and if forward is also vertical
        // the world X axis is used.
        Vec3 side = forward.cross(up);
        if (side.lengthSqr() < 1.0E-8D) side = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 1.0E-8D) side = new Vec3(1.0D, 0.0D, 0.0D);
        else side = side.normalize();

        // At intensity 1.0 this gives throwSpeed 0.78, alongSpread 2.0 and sideSpread 1.12.
        double intensity = Mth.clamp(payload.intensity(), 0.20D, 2.0D);
        double throwSpeed = 0.16D + 0.62D * intensity;
        double alongSpread = 0.45D + 1.55D * intensity;
        double sideSpread = 0.70D + 0.42D * intensity;

        // Impact centre, nudged down slightly along the up axis.
        Vec3 center = new Vec3(payload.x(), payload.y(), payload.z())
                .subtract(up.scale(0.28D));
        RandomSource random = level.random;

        // Intensity 1.0 gives 28 drops and 34 spray; at 2.0 the raw 44 and 52 are capped to 40 and
        // 48.
        int drops = Mth.clamp((int) Math.round(12.0D + intensity * 16.0D), 12, 40);
        int spray = Mth.clamp((int) Math.round(16.0D + intensity * 18.0D), 16, 48);

        SimpleParticleType dropType = CFParticles.WATER_DROP.get();
        SimpleParticleType sprayType = CFParticles.WATER_SPRAY.get();

        // Primary drops, thrown forward and up with a modest sideways fan.
        for (int i = 0; i < drops; i++) {
            // Places drops from 0.18 of alongSpread behind the centre to 0.82 of it ahead.
            double forwardDistance = random.nextDouble() * alongSpread - alongSpread * 0.18D;
            double sideDistance = (random.nextDouble() - 0.5D) * sideSpread;
            Vec3 origin = center
                    .add(forward.scale(forwardDistance))
                    .add(side.scale(sideDistance))
                    .add(up.scale(random.nextDouble() * 0.16D));
            // Each drop gets 0.72 to 1.10 of throwSpeed.
            double speed = throwSpeed * (0.72D + random.nextDouble() * 0.38D);
            Vec3 direction = fan(forward, up, side, random, 0.34D, 0.58D);
            jet(level, dropType, origin, direction, speed, 0.12D, random);
        }

        // Mist: spread a little further and wider than the drops, and thrown faster.
        for (int i = 0; i < spray; i++) {
            // Spray spans from 0.12 of alongSpread behind to 1.03 ahead.
            double forwardDistance = random.nextDouble() * alongSpread * 1.15D
                    - alongSpread * 0.12D;
            double sideDistance = (random.nextDouble() - 0.5D) * (sideSpread + 0.22D);
            Vec3 origin = center
                    .add(forward.scale(forwardDistance))
                    .add(side.scale(sideDistance))
                    .add(up.scale(random.nextDouble() * 0.14D));
            double speed = throwSpeed * (0.90D + random.nextDouble() * 0.45D);
            Vec3 direction = fan(forward, up, side, random, 0.30D, 0.78D);
            jet(level, sprayType, origin, direction, speed, 0.18D, random);
        }
    }

    private static Vec3 fan(Vec3 forward, Vec3 up, Vec3 side, RandomSource random, double normalLift, double sideFan) {
        // The direction is forward plus a lift of normalLift to normalLift + 0.14 along up and a
        // sideways offset within half of sideFan either way, then normalised.
        double sideward = (random.nextDouble() - 0.5D) * sideFan;
        double normal = normalLift + random.nextDouble() * 0.14D;
        return n(forward.scale(1.0D).add(up.scale(normal)).add(side.scale(sideward)));
    }

    private static Vec3 n(Vec3 v) {
        // A near-zero vector falls back to straight up instead of normalising to NaN.
        return v.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 1.0D, 0.0D) : v.normalize();
    }

    // Spawned with force-always-render so the splash is not dropped by the particle distance cull.
    private static void jet(ClientLevel level, SimpleParticleType type, Vec3 origin, Vec3 direction, double speed, double jitter, RandomSource random) {
        // Jitter is in world axes: plus or minus half the jitter horizontally, and only upward, up
        // to 0.18 of it, vertically.
        double vx = direction.x * speed + (random.nextDouble() - 0.5D) * jitter;
        double vy = direction.y * speed + random.nextDouble() * jitter * 0.18D;
        double vz = direction.z * speed + (random.nextDouble() - 0.5D) * jitter;
        level.addParticle(type, true, origin.x, origin.y, origin.z, vx, vy, vz);
    }
}
