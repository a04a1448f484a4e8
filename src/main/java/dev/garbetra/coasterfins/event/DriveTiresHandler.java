/*
 * Pushes engaged coaster carts along powered tire spans during each physics pre-tick, then emits
 * smoke at the driven carts on a later server level tick. The physics hook takes each active tire
 * behaviour registered for the level and scans every cart sub-level. It snaps each cart to the
 * nearest track point and adds a velocity change along the span tangent, scaled by the slip
 * between tire speed and cart speed. Smoke requests go into a shared concurrent map keyed by
 * sub-level, so only the latest request per cart remains until the server tick sends and clears
 * them.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.DriveTiresRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.LaunchCatch;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;

public final class DriveTiresHandler {

    /**
     * Squared snap radius, so a cart center up to 1.5 blocks from the track graph can still be
     * caught.
     */
    private static final double MAX_SNAP_DIST_SQ = 2.25;

    /**
     * Grip falls off with slip as 1/(1+|slip|/GRIP_SLIP), so a slip of 14 halves it. GRIP_GAIN
     * turns gripped slip into acceleration: slip 14 gives 14*0.5*6 = 42.
     */
    private static final double GRIP_SLIP = 14.0;
    private static final double GRIP_GAIN = 6.0;

    private DriveTiresHandler() {}

    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        try {
            apply(event);
        } catch (Exception e) {
            // Errors are swallowed so the physics tick carries on.
        }
    }

    /**
     * The map holds requests from every level, so each post tick sends them all, each one in the
     * level stored with it, and skips those whose server has stopped.
     */
    public static void onServerTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        for (var e : PARTICLE_LATEST.entrySet()) {
            ParticleReq p = e.getValue();
            ServerLevel lvl = p.level();
            if (lvl == null || lvl.getServer() == null || !lvl.getServer().isRunning()) continue;
            lvl.sendParticles(ParticleTypes.SMOKE, p.x(), p.y() + 0.08, p.z(), 2, 0.12, 0.04, 0.12, 0.01);
        }
        PARTICLE_LATEST.clear();
    }

    /**
     * Returns early on a non-positive or non-finite time step, a stopped server, no registered
     * tires, a non-server container or an empty track graph.
     */
    private static void apply(ForgeSablePrePhysicsTickEvent event) {
        double dt = event.getTimeStep();
        if (dt <= 0.0 || !Double.isFinite(dt)) return;

        SubLevelPhysicsSystem physics = event.getPhysicsSystem();
        ServerLevel level = physics.getLevel();
        if (level == null || level.getServer() == null || !level.getServer().isRunning()) return;

        List<DriveTiresBehaviour> launches = DriveTiresRegistry.snapshot(level);
        if (launches.isEmpty()) return;

        var container = SubLevelContainer.getContainer(level);
        if (!(container instanceof ServerSubLevelContainer serverContainer)) return;

        CoasterPathGraph graph = CoasterPathGraphManager.get(level);
        if (graph == null || graph.edges().isEmpty()) return;

        for (DriveTiresBehaviour launch : launches) {
            // Tires without a span, without a positive signal, or slower than 0.05 in either
            // direction are treated as idle.
            if (launch.isRemoved() || !launch.hasSpan() || launch.getSignal() <= 0) continue;
            double tireSpeed = launch.tireSpeed();
            if (Math.abs(tireSpeed) < 0.05) continue;
            drive(launch, physics, serverContainer, level, graph, dt, tireSpeed);
        }
    }

    private static void drive(
            DriveTiresBehaviour launch,
            SubLevelPhysicsSystem physics,
            ServerSubLevelContainer container,
            ServerLevel level,
            CoasterPathGraph graph,
            double dt,
            double tireSpeed) {
        // Bound on acceleration. Without it, large slip makes slip*grip approach GRIP_SLIP, so the
        // unclamped value tends toward 84.
        double accelCap = 68.0;

        for (ServerSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) continue;
            if (!CoasterCartResolve.isCartSubLevel(sub)) continue;
            if (!CartEngagement.isEngaged(sub)) continue;

            Vector3d center = CoasterCartResolve.cartCenterWorld(sub);
            if (center == null || !center.isFinite()) continue;

            Vec3 cartWorld = new Vec3(center.x, center.y, center.z);
            CoasterPathTrackFrame.GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(level, graph, cartWorld, MAX_SNAP_DIST_SQ);
            // Carts that are too far from the graph, or that LaunchCatch places on another rail,
            // are skipped before the segment match.
            if (hit == null || !LaunchCatch.onThisRail(level, hit, center)) continue;

            FinSpanSegment segment = launch.matchingSegment(hit);
            if (segment == null) continue;

            Vector3d vel = physics.getPipeline().getLinearVelocity(sub, new Vector3d());
            if (!vel.isFinite()) continue;

            Vec3 tangent = segment.worldTangentTowardEnd(level, hit.edge(), hit.t());
            if (tangent.lengthSqr() < 1e-12) continue;
            tangent = tangent.normalize();

            // Signed cart speed along the span direction; slip is positive when the tires run
            // faster. Example: tires 10, cart 4 gives slip 6, grip 0.7, accel 25.2, and dv 1.26
            // when dt is 0.05.
            double along = vel.dot(new Vector3d(tangent.x, tangent.y, tangent.z));
            double slip = tireSpeed - along;
            double grip = 1.0 / (1.0 + Math.abs(slip) / GRIP_SLIP);
            double accel = Mth.clamp(slip * grip * GRIP_GAIN, -accelCap, accelCap);

            double dv = accel * dt;
            // Changes this small are dropped, so the cart body is not touched for no effect.
            if (!Double.isFinite(dv) || Math.abs(dv) < 1e-6) continue;

            Vector3d delta = new Vector3d(tangent.x * dv, tangent.y * dv, tangent.z * dv);
            if (!delta.isFinite() || delta.lengthSquared() < 1e-18) continue;

            LaunchCatch.applyAssemblyVelocity(physics, container, sub, center, vel, delta);

            // Smoke is requested only for carts that actually got a velocity change this tick.
            if (launch.areParticlesEnabled()) {
                PARTICLE_LATEST.put(sub, new ParticleReq(level, center.x, center.y, center.z));
            }
        }
    }

    private record ParticleReq(ServerLevel level, double x, double y, double z) {}

    /**
     * Written from the physics pre-tick and drained on the server tick, hence the concurrent map.
     */
    private static final Map<ServerSubLevel, ParticleReq> PARTICLE_LATEST = new ConcurrentHashMap<>();
}
