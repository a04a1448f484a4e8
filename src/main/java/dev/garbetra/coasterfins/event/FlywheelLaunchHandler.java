/*
 * Advances each flywheel launcher's plate during the physics pre-tick and uses the plate to hold,
 * then fling, a coupled coaster cart. For every registered launcher with a span, it builds the
 * span path pinned at the controller and moves the plate while firing. It then steps through
 * READY, ENGAGE and FIRE: a cart found at the plate while the plate sits near the start is
 * coupled, a positive signal fires, and the coupled cart is pulled to the plate and matched to its
 * speed. Couplings live in a shared weak map keyed by launcher. Sounds are queued from the physics
 * side and played on the server level tick.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.FlywheelLaunchRegistry;
import dev.garbetra.coasterfins.logic.LaunchCatch;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;

public final class FlywheelLaunchHandler {

    /**
     * Holds the cart sub-level each launcher currently holds. Weak keys let entries of launchers
     * no longer referenced elsewhere be collected, and the synchronized wrapper guards each single
     * map call.
     */
    private static final Map<FlywheelLaunchBehaviour, ServerSubLevel> COUPLED =
            Collections.synchronizedMap(new WeakHashMap<>());

    private record SoundReq(ServerLevel level, double x, double y, double z, SoundEvent sound, float volume, float pitch) {}

    /**
     * Filled during the physics pre-tick and emptied on the server level tick, so sounds are
     * played from the level tick.
     */
    private static final Queue<SoundReq> SOUND_QUEUE = new ConcurrentLinkedQueue<>();

    private FlywheelLaunchHandler() {}

    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        try {
            apply(event);
        } catch (Exception e) {
            // Errors are swallowed so the physics tick carries on.
        }
    }

    /**
     * Drains the whole queue, including requests from other levels, playing each one in its own
     * stored level and dropping it if that server has stopped.
     */
    public static void onServerTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        SoundReq req;
        while ((req = SOUND_QUEUE.poll()) != null) {
            ServerLevel lvl = req.level();
            if (lvl == null || lvl.getServer() == null || !lvl.getServer().isRunning()) continue;
            lvl.playSound(null, req.x(), req.y(), req.z(), req.sound(), SoundSource.BLOCKS, req.volume(), req.pitch());
        }
    }

    private static void apply(ForgeSablePrePhysicsTickEvent event) {
        double dt = event.getTimeStep();
        if (dt <= 0.0 || !Double.isFinite(dt)) return;

        SubLevelPhysicsSystem physics = event.getPhysicsSystem();
        ServerLevel level = physics.getLevel();
        if (level == null || level.getServer() == null || !level.getServer().isRunning()) return;

        List<FlywheelLaunchBehaviour> launches = FlywheelLaunchRegistry.snapshot(level);
        if (launches.isEmpty()) return;

        var container = SubLevelContainer.getContainer(level);
        if (!(container instanceof ServerSubLevelContainer serverContainer)) return;

        CoasterPathGraph graph = CoasterPathGraphManager.get(level);
        if (graph == null || graph.edges().isEmpty()) return;

        for (FlywheelLaunchBehaviour launch : launches) {
            // A removed launcher, or one that lost its span, releases any cart it held.
            if (launch.isRemoved() || !launch.hasSpan()) {
                COUPLED.remove(launch);
                continue;
            }

            // The path is pinned to the controller position, and spans shorter than 0.75 along the
            // path are skipped.
            CoasterPathGraphSpans.SpanPath path = FinSpanSelection.spanPathPinnedTo(
                    level, launch.getSpanSegments(), launch.controllerPos(), 0f);
            if (path == null || path.totalLength() < 0.75) continue;

            // The launcher stays locked for the whole step, so other code synchronizing on the
            // same behaviour never sees phase and plate mid-update.
            synchronized (launch) {
                drive(launch, path, physics, serverContainer, level, dt);
            }
        }
    }

    private static void drive(
            FlywheelLaunchBehaviour launch,
            CoasterPathGraphSpans.SpanPath path,
            SubLevelPhysicsSystem physics,
            ServerSubLevelContainer container,
            ServerLevel level,
            double dt) {

        SpringLaunchPhase phase = launch.getPhase();

        // Advance the plate before coupling and driving the cart.
        if (phase == SpringLaunchPhase.FIRE) {
            launch.tickMotion(dt);
            SpringLaunchPhase after = launch.getPhase();
            // tickMotion may end the stroke by switching to RETURNING, and the reset sound is
            // queued only on that switch.
            if (after == SpringLaunchPhase.RETURNING && launch.isSoundEnabled()) {
                queueSound(level, launch, path, CFSounds.FLYWHEEL_RESET.get(), 0.78f, 1.0f);
            }
            phase = after;
        }

        // plateS is a fraction of the path length: 0.5 on a path 10 long puts the plate at arc 5.
        double plateArc = launch.plateS() * path.totalLength();

        ServerSubLevel coupled = COUPLED.get(launch);
        if (coupled != null && (coupled.isRemoved() || !CartEngagement.isEngaged(coupled))) {
            // Drop the coupling once the cart is gone or no longer engaged.
            COUPLED.remove(launch);
            coupled = null;
            // A launcher still waiting in ENGAGE falls back to READY so it can catch another cart,
            // while a FIRE stroke keeps running without one.
            if (phase == SpringLaunchPhase.ENGAGE) {
                launch.setPhase(SpringLaunchPhase.READY);
                phase = SpringLaunchPhase.READY;
            }
        }
        if (phase == SpringLaunchPhase.READY) {
            ServerSubLevel catchCart = LaunchCatch.findCatchCart(path, container, level, plateArc);
            // Coupling needs the plate within the first 8% of the span, so on a path 20 long its
            // arc must be at most 1.6.
            if (catchCart != null && launch.plateS() <= 0.08f) {
                COUPLED.put(launch, catchCart);
                launch.setPhase(SpringLaunchPhase.ENGAGE);
                phase = SpringLaunchPhase.ENGAGE;
                coupled = catchCart;
            }
        }

        // Checked after coupling, so a cart caught this tick fires in the same tick if the signal
        // is already on.
        if (phase == SpringLaunchPhase.ENGAGE && launch.getSignal() > 0) {
            launch.setPhase(SpringLaunchPhase.FIRE);
            phase = SpringLaunchPhase.FIRE;
            if (launch.isSoundEnabled()) {
                queueSound(level, launch, path, CFSounds.FLYWHEEL_LAUNCH.get(), 1.0f, 1.0f);
            }
        }

        if (coupled != null && (phase == SpringLaunchPhase.ENGAGE || phase == SpringLaunchPhase.FIRE)) {
            // At 92% of the stroke the cart is released to run freely and no velocity is applied
            // this tick.
            if (phase == SpringLaunchPhase.FIRE && launch.plateS() >= 0.92f) {
                COUPLED.remove(launch);
                return;
            }

            Vec3 platePos = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, plateArc, 0.0);
            Vec3 tangent = tangentTowardEnd(level, launch, path, plateArc);
            if (!usable(platePos) || tangent.lengthSqr() < 1e-12) return;
            tangent = tangent.normalize();

            Vector3d center = CoasterCartResolve.cartCenterWorld(coupled);
            Vector3d vel = physics.getPipeline().getLinearVelocity(coupled, new Vector3d());
            if (center == null || !center.isFinite() || !vel.isFinite()) return;

            // Pull the cart toward the plate; while firing, also match the plate's speed along the track.
            double hold = phase == SpringLaunchPhase.FIRE ? 14.0 : 18.0;
            // Positional pull: with hold 18 and the cart 0.1 behind the plate, this term is 1.8
            // toward the plate.
            Vector3d delta = new Vector3d(
                    (platePos.x - center.x) * hold,
                    (platePos.y - center.y) * hold,
                    (platePos.z - center.z) * hold
            );
            if (phase == SpringLaunchPhase.FIRE) {
                // While firing, only the speed difference along the track is corrected. A plate
                // speed of 20 against a cart moving 12 along the tangent adds 8 on top of the
                // pull.
                double along = vel.dot(new Vector3d(tangent.x, tangent.y, tangent.z));
                double want = launch.plateV();
                double corr = want - along;
                delta.add(tangent.x * corr, tangent.y * corr, tangent.z * corr);
            } else {
                // While engaged, the full current velocity is subtracted, so the requested change
                // works against drift in every direction, not only along the track.
                delta.sub(vel.x, vel.y, vel.z);
            }
            if (!delta.isFinite() || delta.lengthSquared() <= 1e-18) return;
            // Scales an oversized change down to length 40 and keeps its direction.
            if (delta.length() > 40.0) delta.normalize(40.0);
            LaunchCatch.applyTrainVelocity(physics, container, level, coupled, center, vel, delta);
            return;
        }

        // A returning or ready launcher holds no cart, so any stale coupling left after the checks
        // above is dropped here.
        if (phase == SpringLaunchPhase.RETURNING || phase == SpringLaunchPhase.READY) {
            COUPLED.remove(launch);
        }
    }

    /**
     * Prefers the tangent of the first span segment that matches the plate's graph point. If none
     * matches, or that tangent is degenerate, it falls back to the chord between samples 0.15
     * either side, clamped to the path ends. It returns ZERO when the window is under 1e-4 or a
     * sample is unusable, and the caller then skips the push.
     */
    private static Vec3 tangentTowardEnd(
            ServerLevel level,
            FlywheelLaunchBehaviour launch,
            CoasterPathGraphSpans.SpanPath path,
            double arc) {
        CoasterPathTrackFrame.GraphHit hit = CoasterPathGraphSpans.sampleGraphHitAtArcLength(level, path, arc, 0.0);
        if (hit != null) {
            for (FinSpanSegment segment : launch.getSpanSegments()) {
                if (!segment.matches(hit.edge(), hit.t())) continue;
                Vec3 dir = segment.worldTangentTowardEnd(level, hit.edge(), hit.t());
                if (dir.lengthSqr() >= 1e-12) return dir;
                break;
            }
        }

        double lo = Math.max(0.0, arc - 0.15);
        double hi = Math.min(path.totalLength(), arc + 0.15);
        if (hi - lo < 1e-4) return Vec3.ZERO;
        Vec3 a = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, lo, 0.0);
        Vec3 b = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, hi, 0.0);
        if (!usable(a) || !usable(b)) return Vec3.ZERO;
        return b.subtract(a);
    }

    /**
     * Rejects null, non-finite vectors and those with squared length up to 1e-6, so a sample at
     * the world origin also counts as unusable.
     */
    private static boolean usable(Vec3 v) {
        return v != null
                && Double.isFinite(v.x)
                && Double.isFinite(v.y)
                && Double.isFinite(v.z)
                && v.lengthSqr() > 1e-6;
    }

    /**
     * Places the sound at the plate's current point on the path, or at the controller block's
     * center when sampling returns null.
     */
    private static void queueSound(
            ServerLevel level,
            FlywheelLaunchBehaviour launch,
            CoasterPathGraphSpans.SpanPath path,
            SoundEvent sound,
            float volume,
            float pitch) {
        double arc = launch.plateS() * path.totalLength();
        Vec3 at = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, arc, 0.0);
        if (at == null) {
            BlockPos pos = launch.controllerPos();
            SOUND_QUEUE.add(new SoundReq(level,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    sound, volume, pitch));
            return;
        }
        SOUND_QUEUE.add(new SoundReq(level, at.x, at.y, at.z, sound, volume, pitch));
    }
}
