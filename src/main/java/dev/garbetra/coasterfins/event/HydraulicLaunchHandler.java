/*
 * Drives hydraulic coaster launches from Sable's pre-physics tick and plays their sounds later on
 * the server tick. On each physics step, every registered launch in the level first advances its
 * plate motion. Its phase then moves through READY, ENGAGE (a cart caught near the plate's start),
 * FIRE (on a signal) and RETURNING, and while a cart is held its velocity is corrected toward the
 * plate. COUPLED remembers which cart each launch holds across steps. Sounds raised inside the
 * physics step go into SOUND_QUEUE and are played by onServerTick.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.HydraulicLaunchRegistry;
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

public final class HydraulicLaunchHandler {

    // Cart currently held by each launch. Synchronized because it is touched
    // from the physics step; keyed weakly so a launch never leaks after it
    // unloads without a clean removal.
    private static final Map<HydraulicLaunchBehaviour, ServerSubLevel> COUPLED =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * A sound queued from the physics step and played on the server tick.
     */
    private record SoundReq(ServerLevel level, double x, double y, double z,
                            SoundEvent sound, float volume, float pitch) {}

    /**
     * Filled by queueSound during the physics step and emptied by onServerTick; each request
     * carries its own level, so a tick of any server level plays requests queued for every level.
     */
    private static final Queue<SoundReq> SOUND_QUEUE =
            new ConcurrentLinkedQueue<>();

    /**
     * Drains the queue completely on each post-tick of a non-client level.
     */
    public static void onServerTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        SoundReq r;
        // Polling until null also picks up requests queued while the loop runs.
        while ((r = SOUND_QUEUE.poll()) != null) {
            ServerLevel lvl = r.level();
            // Requests for a server that has stopped are dropped instead of played.
            if (lvl != null && lvl.getServer() != null && lvl.getServer().isRunning()) {
                lvl.playSound(null, r.x(), r.y(), r.z(), r.sound(),
                        SoundSource.BLOCKS, r.volume(), r.pitch());
            }
        }
    }

    private HydraulicLaunchHandler() {}

    /**
     * Every exception from apply is swallowed here, so a failure skips the rest of this step's
     * launches and the next step starts over.
     */
    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        try {
            apply(event);
        } catch (Exception ignored) {
            // Never let one launch take down Sable's physics pipeline.
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void apply(ForgeSablePrePhysicsTickEvent event) {
        double dt = event.getTimeStep();
        if (dt <= 0.0 || !Double.isFinite(dt)) {
            return;
        }
        SubLevelPhysicsSystem physics = event.getPhysicsSystem();
        ServerLevel level = physics.getLevel();
        if (level == null || level.getServer() == null || !level.getServer().isRunning()) {
            return;
        }
        List<HydraulicLaunchBehaviour> launches = HydraulicLaunchRegistry.snapshot(level);
        if (launches.isEmpty()) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (!(container instanceof ServerSubLevelContainer serverContainer)) {
            return;
        }
        CoasterPathGraph graph = CoasterPathGraphManager.get(level);
        if (graph == null || graph.edges().isEmpty()) {
            return;
        }

        for (HydraulicLaunchBehaviour launch : launches) {
            // A removed or spanless launch loses its coupling so its cart is not pushed again.
            if (launch.isRemoved() || !launch.hasSpan()) {
                COUPLED.remove(launch);
                continue;
            }
            CoasterPathGraphSpans.SpanPath path =
                    FinSpanSelection.spanPathPinnedTo(level, launch.getSpanSegments(), launch.controllerPos(), 0f);
            // Paths shorter than 0.75 are skipped for this step, but any existing coupling is
            // kept.
            if (path == null || path.totalLength() < 0.75) {
                continue;
            }
            // Locking the launch makes the phase reads and writes in drive one step with respect
            // to other code that locks the same behaviour.
            synchronized (launch) {
                drive(launch, path, physics, serverContainer, level, dt);
            }
        }
    }

    /**
     * The order matters: plate motion first, then dropping a lost cart, catching, firing and
     * finally the velocity push. A single step can therefore catch a cart and fire it at once when
     * the signal is already on.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void drive(HydraulicLaunchBehaviour launch, CoasterPathGraphSpans.SpanPath path,
                              SubLevelPhysicsSystem physics, ServerSubLevelContainer serverContainer,
                              ServerLevel level, double dt) {
        SpringLaunchPhase phase = launch.getPhase();
        if (phase == SpringLaunchPhase.FIRE) {
            // tickMotion may end the stroke; the reset sound is queued only when this step moves
            // FIRE to RETURNING.
            launch.tickMotion(dt);
            SpringLaunchPhase after = launch.getPhase();
            if (after == SpringLaunchPhase.RETURNING && launch.isSoundEnabled()) {
                queueSound(level,launch,path, CFSounds.HYDRAULIC_RESET.get(), 0.72f, 1.0f);
            }
            phase = after;
        }

        // plateS is scaled by the path length, so plateS 0.5 on a 12.0 path puts the plate 6.0
        // along it.
        double plateArc = launch.plateS() * path.totalLength();
        ServerSubLevel coupled = COUPLED.get(launch);

        // If the held cart is removed or no longer engaged, ENGAGE falls back to READY so another
        // cart can be caught. A launch already in FIRE keeps firing with no cart.
        if (coupled != null && (coupled.isRemoved() || !CartEngagement.isEngaged(coupled))) {
            COUPLED.remove(launch);
            coupled = null;
            if (phase == SpringLaunchPhase.ENGAGE) {
                launch.setPhase(SpringLaunchPhase.READY);
                phase = SpringLaunchPhase.READY;
            }
        }

        if (phase == SpringLaunchPhase.READY) {
            ServerSubLevel catchCart = LaunchCatch.findCatchCart(path, serverContainer, level, plateArc);
            // A cart is caught only while the plate is within the first 8% of its travel; plateS
            // 0.05 qualifies, 0.10 does not.
            if (catchCart != null && launch.plateS() <= 0.08f) {
                COUPLED.put(launch, catchCart);
                launch.setPhase(SpringLaunchPhase.ENGAGE);
                phase = SpringLaunchPhase.ENGAGE;
                coupled = catchCart;
            }
        }

        if (phase == SpringLaunchPhase.ENGAGE && launch.getSignal() > 0) {
            launch.setPhase(SpringLaunchPhase.FIRE);
            phase = SpringLaunchPhase.FIRE;
            if (launch.isSoundEnabled()) {
                queueSound(level,launch,path, CFSounds.HYDRAULIC_LAUNCH.get(), 0.92f, 1.0f);
            }
        }

        // No push happens without a cart or outside ENGAGE and FIRE; READY and RETURNING also
        // clear any leftover coupling.
        if (coupled == null || (phase != SpringLaunchPhase.ENGAGE && phase != SpringLaunchPhase.FIRE)) {
            if (phase == SpringLaunchPhase.RETURNING || phase == SpringLaunchPhase.READY) {
                COUPLED.remove(launch);
            }
            return;
        }

        // At 92% of the stroke the cart is released and runs free for the rest.
        if (phase == SpringLaunchPhase.FIRE && launch.plateS() >= 0.92f) {
            COUPLED.remove(launch);
            return;
        }

        Vec3 platePos = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, plateArc, 0.0);
        Vec3 tangent = tangentTowardEnd(level, launch, path, plateArc);
        // usable rejects a null or non-finite position, and also any with squared length at or
        // below 1e-6.
        if (!usable(platePos) || tangent.lengthSqr() < 1e-12) {
            return;
        }
        tangent = tangent.normalize();

        Vector3d cartPos = CoasterCartResolve.cartCenterWorld(coupled);
        Vector3d cartVel = physics.getPipeline().getLinearVelocity(coupled, new Vector3d());
        if (cartPos == null || !cartPos.isFinite() || !cartVel.isFinite()) {
            return;
        }

        // Pull the cart toward the plate; held stiffer while engaged than while firing.
        double positionGain = phase == SpringLaunchPhase.FIRE ? 14.0 : 18.0;
        // Position term: a cart 0.1 behind the plate at gain 18 gets 1.8 of velocity change toward
        // it.
        Vector3d velocityDelta = new Vector3d(
                (platePos.x - cartPos.x) * positionGain,
                (platePos.y - cartPos.y) * positionGain,
                (platePos.z - cartPos.z) * positionGain
        );

        // While firing, only the along-track speed is steered to plateV; along 3 with target 10
        // adds 7 along the tangent. While engaged, the cart's whole velocity is cancelled so it
        // rests on the plate.
        if (phase == SpringLaunchPhase.FIRE) {
            double along = cartVel.dot(new Vector3d(tangent.x, tangent.y, tangent.z));
            double target = launch.plateV();
            double correction = target - along;
            velocityDelta.add(tangent.x * correction, tangent.y * correction, tangent.z * correction);
        } else {
            velocityDelta.sub(cartVel.x, cartVel.y, cartVel.z);
        }

        // Negligible changes are skipped, and large ones are capped at 40 in the same direction,
        // so a change of 50 becomes 40.
        if (velocityDelta.isFinite() && velocityDelta.lengthSquared() > 1e-18) {
            if (velocityDelta.length() > 40.0) {
                velocityDelta.normalize(40.0);
            }
            LaunchCatch.applyTrainVelocity(physics, serverContainer, level, coupled, cartPos, cartVel, velocityDelta);
        }
    }

    /**
     * Prefers the tangent of the span segment that contains the plate's graph hit, oriented toward
     * the span's end. Only the first matching segment is tried. If that gives nothing, a chord
     * over ±0.15 of arc clipped to the path is used; at plateArc 0.1 on a 5.0 path that is 0.0 to
     * 0.25.
     */
    private static Vec3 tangentTowardEnd(ServerLevel level, HydraulicLaunchBehaviour launch,
                                         CoasterPathGraphSpans.SpanPath path, double plateArc) {
        CoasterPathTrackFrame.GraphHit hit =
                CoasterPathGraphSpans.sampleGraphHitAtArcLength(level, path, plateArc, 0.0);
        if (hit != null) {
            for (FinSpanSegment segment : launch.getSpanSegments()) {
                if (!segment.matches(hit.edge(), hit.t())) {
                    continue;
                }
                Vec3 tangent = segment.worldTangentTowardEnd(level, hit.edge(), hit.t());
                if (tangent.lengthSqr() >= 1e-12) {
                    return tangent;
                }
                break;
            }
        }

        double halfWindow = 0.15;
        double a = Math.max(0.0, plateArc - halfWindow);
        double b = Math.min(path.totalLength(), plateArc + halfWindow);
        // A collapsed window, such as on a near-zero path, yields ZERO, which drive treats as no
        // direction.
        if (b - a < 1e-4) {
            return Vec3.ZERO;
        }
        Vec3 pa = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, a, 0.0);
        Vec3 pb = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, b, 0.0);
        if (!usable(pa) || !usable(pb)) {
            return Vec3.ZERO;
        }
        // Left unnormalized; drive normalizes it after checking its length.
        return pb.subtract(pa);
    }

    private static boolean usable(Vec3 v) {
        return v != null && Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z)
                && v.lengthSqr() > 1e-6;
    }

    /**
     * Places the sound at the plate's current point on the path, or at the controller block's
     * centre when sampling returns null.
     */
    private static void queueSound(ServerLevel level, HydraulicLaunchBehaviour launch,
                                   CoasterPathGraphSpans.SpanPath path, SoundEvent sound,
                                   float volume, float pitch) {
        double plateArc = launch.plateS() * path.totalLength();
        Vec3 pos = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, plateArc, 0.0);
        if (pos == null) {
            BlockPos bp = launch.controllerPos();
            SOUND_QUEUE.add(new SoundReq(level, bp.getX() + 0.5, bp.getY() + 0.5, bp.getZ() + 0.5, sound, volume, pitch));
            return;
        }
        SOUND_QUEUE.add(new SoundReq(level, pos.x, pos.y, pos.z, sound, volume, pitch));
    }
}
