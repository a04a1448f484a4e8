package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.garbetra.coasterfins.logic.AnchorSpanRegistry;
import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.FinSpanRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.LaunchCatch;
import dev.garbetra.coasterfins.logic.SpanController;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;

/** Applies fin span forces to carts during {@code ForgeSablePrePhysicsTick}. */
public final class FinForceSpanHandler {
    /**
     * The squared snap distance corresponds to a 1.5-block radius from the cart center to the
     * graph.
     */
    private static final double MAX_SNAP_DIST_SQ = 2.25D;
    /** Above this relative speed STOP drops the hold state and only decelerates by dv. */
    private static final double HOLD_ENGAGE_SPEED = 2.8D;
    /**
     * Per-sub-level hold state. The feedforward impulse {@code ff} is a smoothed EMA of the
     * relative-velocity cancellation so the spike of the first clamped substeps is spread over a
     * few ticks. {@code anchor} is kept in the host's local frame while {@code onSubLevel} is set.
     */
    private static final class HoldState { final org.joml.Vector3d ff = new org.joml.Vector3d(); final org.joml.Vector3d anchor = new org.joml.Vector3d(); boolean onSubLevel; long lastTick; }

    /**
     * Weak keys let hold state for a discarded sub-level be collected. Access is synchronized
     * across threads.
     */
    private static final Map<ServerSubLevel, HoldState> HOLD =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * This is the blend factor of the feedforward EMA. Each tick, ff moves 55% of the way toward
     * the relative velocity.
     */
    private static final double HOLD_KI = 0.55D;
    private static final double MAX_HOLD_FF = 18.0D;

    /** Gentle spring back to track anchor — small caps so cart does not steer like a DOF fight. */
    private static final double HOLD_SPRING = 10.0D;

    /**
     * With HOLD_SPRING at 10, the spring pull reaches this cap once the cart is 0.8 blocks from
     * the anchor.
     */
    private static final double MAX_HOLD_SPRING_SPEED = 8.0D;

    /** The measured track velocity is clamped to this length. */
    private static final double MAX_TRACK_VEL = 60.0D;

    // Blocks/s of target cruise speed per strength unit.
    private static final double CRUISE_SPEED_PER_UNIT = 0.3D;

    private FinForceSpanHandler() {
    }

    /**
     * Catching Exception keeps a failing cart from stopping the physics tick. Errors still
     * propagate.
     */
    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        try {
            apply(event);
        } catch (Exception ignored) {
            // Never bubble out of the physics tick.
        }
    }

    /** Deferred button-mode transition sound, queued from physics, played on the server tick. */
    private record SoundReq(ServerLevel level, double x, double y, double z, float pitch) {}

    // Queue it, then play.
    private static final Queue<SoundReq> SOUND_QUEUE = new ConcurrentLinkedQueue<>();
    // Last applied button mode per cart. Play only when the mode changes to stop so continuous stop does not spam.
    private static final Map<ServerSubLevel, FinMode> LAST_SOUND_MODE =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The squared distance corresponds to coupled carts within 4 blocks.
     */
    private static final double SOUND_COUPLE_DIST_SQ = 16.0D;
    
    private static final double SOUND_VEL_SIMILAR = 3.0D;

    /**
     * Queues the stop sound when a cart's mode changes to STOP. Only the lead cart of a linked
     * group plays it; uncoupled separated carts each play their own sound.
     */
    private static void queueModeSound(
            ServerLevel level,
            ServerSubLevel sub,
            FinMode mode,
            Vector3d pos,
            double speed,
            SpanController ctrl,
            boolean lead) {
        // First entry has no prior mode, so "changed" plays the initial apply too.
        FinMode prev = mode == null ? LAST_SOUND_MODE.remove(sub) : LAST_SOUND_MODE.put(sub, mode);
        // The last mode is recorded before these checks, so followers and muted controllers still
        // track changes.
        if (mode != FinMode.STOP || mode == prev || pos == null || !pos.isFinite() || !lead) {
            return;
        }
        if (ctrl != null && !ctrl.isSoundEnabled()) {
            return;
        }
        // The pitch is 0.75 at rest, rises by 1/30 per unit of speed, and reaches the 1.5 cap at
        // speed 22.5.
        float pitch = (float) Math.max(0.7D, Math.min(1.5D, 0.75D + speed / 30.0D));
        SOUND_QUEUE.add(new SoundReq(level, pos.x, pos.y, pos.z, pitch));
    }

    private static boolean isLeadCart(
            ServerSubLevelContainer container,
            SubLevelPhysicsSystem physics,
            ServerSubLevel sub,
            Vector3d center,
            Vector3d vel) {
        // With no usable position or velocity, the cart plays its own sound rather than staying
        // silent.
        if (center == null || !center.isFinite() || vel == null || !vel.isFinite()) {
            return true;
        }
        double len = vel.length();
        Vector3d hat = len > 1.0e-4D ? new Vector3d(vel).mul(1.0D / len) : null;
        for (ServerSubLevel other : container.getAllSubLevels()) {
            if (other == sub || other.isRemoved() || !CoasterCartResolve.isCartSubLevel(other) || !CartEngagement.isEngaged(other)) {
                continue;
            }
            Vector3d oc = CoasterCartResolve.cartCenterWorld(other);
            if (oc == null || !oc.isFinite() || oc.distanceSquared(center) > SOUND_COUPLE_DIST_SQ) {
                continue; // separated — uncoupled, plays its own sound
            }
            Vector3d ov = physics.getPipeline().getLinearVelocity(other, new Vector3d());
            if (!ov.isFinite() || vel.distance(ov) > SOUND_VEL_SIMILAR) {
                continue; // not moving together
            }
            // At rest, only the cart with the lowest identity hash among its coupled neighbours
            // plays the sound.
            if (hat == null) {
                // Assembly at rest: one deterministic mover.
                if (System.identityHashCode(other) < System.identityHashCode(sub)) {
                    return false;
                }
            } else if (new Vector3d(oc).sub(center).dot(hat) > 0.05D) {
                // Another cart is ahead along the motion — only the front cart plays it.
                return false;
            }
        }
        return true;
    }

    /** Button-mode particle, queued from physics and drawn on the server tick. */
    private record ParticleReq(ServerLevel level, FinMode mode, double x, double y, double z) {}

    // One slot per cart, so at most one burst per cart per server tick.
    private static final Map<ServerSubLevel, ParticleReq> PARTICLE_LATEST = new ConcurrentHashMap<>();

    public static void onServerTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;

        SoundReq req;
        while ((req = SOUND_QUEUE.poll()) != null) {
            ServerLevel lvl = req.level();
            // Requests are queued from physics, so the level's server is checked again before
            // playing.
            if (lvl != null && lvl.getServer() != null && lvl.getServer().isRunning()) {
                lvl.playSound(null, req.x(), req.y(), req.z(),
                        CFSounds.STOP.get(), SoundSource.BLOCKS, 0.9F, req.pitch());
            }
        }

        // At most one particle request per cart exists, holding the latest mode seen since the
        // last server tick.
        for (Map.Entry<ServerSubLevel, ParticleReq> e : PARTICLE_LATEST.entrySet()) {
            ParticleReq p = e.getValue();
            ServerLevel lvl = p.level();
            if (lvl != null && lvl.getServer() != null && lvl.getServer().isRunning()) {
                spawnModeParticles(lvl, p.mode(), p.x(), p.y(), p.z());
            }
        }
        PARTICLE_LATEST.clear();
    }

    /** Spawns the mode-matched burst at the given world pos. */
    private static void spawnModeParticles(ServerLevel level, FinMode mode, double x, double y, double z) {
        switch (mode) {
            case BOOST -> level.sendParticles(ParticleTypes.FIREWORK, x, y, z, 4, 0.15D, 0.15D, 0.15D, 0.08D);
            case BRAKE -> level.sendParticles(ParticleTypes.SMOKE, x, y + 0.1D, z, 5, 0.15D, 0.05D, 0.15D, 0.01D);
            case STOP -> level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.1D, z, 6, 0.2D, 0.08D, 0.2D, 0.02D);
            default -> { }
        }
    }

    private static void apply(ForgeSablePrePhysicsTickEvent event) {
        double dt = event.getTimeStep();
        // A zero, negative or non-finite step would scale every dv to nothing or NaN.
        if (dt <= 0.0D || !Double.isFinite(dt)) return;

        double baseAccel = CoasterFinsConfig.INSTANCE.forceSpanAccel.get();
        if (baseAccel <= 0.0D) return;

        SubLevelPhysicsSystem physics = event.getPhysicsSystem();
        var level = physics.getLevel();
        if (level == null || level.getServer() == null || !level.getServer().isRunning()) return;

        // Tick all fins for raise animation, collecting the spans with active force.
        List<SpanController> active = new ArrayList<>();
        long gameTime = level.getGameTime();
        // Every fin's raise animation advances each tick, even when no cart is nearby.
        for (SpanController fin : FinSpanRegistry.snapshot(level)) {
            if (fin.isRemoved()) continue;
            fin.tickRaise(gameTime);
            if (fin.hasSpan() && fin.isForceActive()) {
                active.add(fin);
            }
        }
        // Tick all anchor devices alongside fins.
        for (SpanController anchor : AnchorSpanRegistry.snapshot(level)) {
            if (anchor.isRemoved()) continue;
            anchor.tickRaise(gameTime);
            if (anchor.hasSpan() && anchor.isForceActive()) {
                active.add(anchor);
            }
        }
        // Without active spans, the container and graph lookups are skipped.
        if (active.isEmpty()) return;

        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) return;
        CoasterPathGraph graph = CoasterPathGraphManager.get(level);
        if (graph == null || graph.edges().isEmpty()) return;

        double maxSpeed = CoasterFinsConfig.INSTANCE.forceSpanMaxSpeed.get();

        for (ServerSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !CoasterCartResolve.isCartSubLevel(sub) || !CartEngagement.isEngaged(sub)) continue;
            Vector3d centerWorld = CoasterCartResolve.cartCenterWorld(sub);
            if (centerWorld == null || !centerWorld.isFinite()) continue;
            Vec3 cartWorld = new Vec3(centerWorld.x, centerWorld.y, centerWorld.z);
            CoasterPathTrackFrame.GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(level, graph, cartWorld, MAX_SNAP_DIST_SQ);
            // A hit on a rail the cart is not riding is ignored, so fins on a nearby track do not
            // act on it.
            if (hit == null || !LaunchCatch.onThisRail(level, hit, centerWorld)) continue;

            Vector3d v = physics.getPipeline().getLinearVelocity(sub, new Vector3d());
            if (!v.isFinite()) continue;
            Vec3 velocity = new Vec3(v.x, v.y, v.z);
            double speed = velocity.length();

            // Resolve the fins matching this hit: boosts add up, the lowest brake target wins,
            // the strongest stop wins. STOP takes priority over BRAKE, BRAKE over BOOST.
            org.joml.Vector3d boostImpulse = new org.joml.Vector3d();
            double stopDv = 0.0D;
            boolean hasCruise = false;
            double cruiseTarget = 0.0D;
            Vec3 cruiseDir = Vec3.ZERO;
            // The controller that produced each winning action, for the mode-change sound.
            SpanController boostCtrl = null, cruiseCtrl = null, stopCtrl = null;

            for (SpanController fin : active) {
                FinSpanSegment segment = fin.matchingSegment(hit);
                if (segment == null) continue;
                switch (fin.getMode()) {
                    case BOOST -> {
                        // BOOST dv is baseAccel·(strength/50)·dt. For example, 20·(50/50)·0.05
                        // gives 1.0.
                        double dv = baseAccel * (fin.getStrengthValue() / 50.0D) * dt;
                        Vec3 dir = tangentTowardEnd(level, hit, segment);
                        if (dv > 0.0D && dir.lengthSqr() >= 1.0e-12D) {
                            dir = dir.normalize();
                            boostImpulse.add(dir.x * dv, dir.y * dv, dir.z * dv);
                            boostCtrl = fin;
                        }
                    }
                    case BRAKE -> {
                        Vec3 dir = tangentTowardEnd(level, hit, segment);
                        // For example, a strength of 40 gives a cruise target of 12.
                        double target = fin.getStrengthValue() * CRUISE_SPEED_PER_UNIT;
                        // Mixed pedals (two different strengths in view) resolve to the LOWEST target.
                        if (dir.lengthSqr() >= 1.0e-12D && (!hasCruise || target < cruiseTarget)) {
                            hasCruise = true;
                            cruiseTarget = target;
                            cruiseDir = dir.normalize();
                            cruiseCtrl = fin;
                        }
                    }
                    case STOP -> {
                        // STOP divides by 25, so it gives twice the BOOST dv at the same strength.
                        double dv = baseAccel * (fin.getStrengthValue() / 25.0D) * dt;
                        // With >=, a later controller of equal strength takes over as the sound
                        // and particle source.
                        if (dv >= stopDv) { stopDv = dv; stopCtrl = fin; }
                    }
                    default -> { }
                }
            }

            // Real mode for this tick (mirrors the action priority below) → particles + sound.
            FinMode activeMode = stopDv > 0.0D ? FinMode.STOP
                    : hasCruise ? FinMode.BRAKE
                    : (boostImpulse.lengthSquared() > 1.0e-18D && boostImpulse.isFinite()) ? FinMode.BOOST
                    : null;
            SpanController activeCtrl = activeMode == FinMode.STOP ? stopCtrl
                    : activeMode == FinMode.BRAKE ? cruiseCtrl
                    : activeMode == FinMode.BOOST ? boostCtrl : null;
            // The STOP sound plays only for the front cart of a coupled group; other modes for
            // every engaged cart. Uncoupled separated carts each own their sound.
            boolean lead = activeMode != FinMode.STOP || isLeadCart(container, physics, sub, centerWorld, v);
            // This is also called with a null mode so the cart's last-mode entry is removed. The
            // next STOP then counts as a change and plays again.
            queueModeSound(level, sub, activeMode, centerWorld, speed, activeCtrl, lead);
            if (activeMode != null && activeCtrl != null && activeCtrl.areParticlesEnabled()
                    && centerWorld != null && centerWorld.isFinite()) {
                PARTICLE_LATEST.put(sub, new ParticleReq(level, activeMode, centerWorld.x, centerWorld.y, centerWorld.z));
            }

            // STOP = mirror every tick. Smoothed feedforward equalizes track↔cart, then a small
            // spring drags the cart onto the track anchor.
            if (stopDv > 0.0D) {
                // STOP skips the brake and boost branches entirely for this cart this tick.
                applyHold(HOLD, sub, physics, container, level, hit.edge(), centerWorld, v, stopDv);
                continue;
            }

            // BRAKE = steer to the absolute cruise speed along the track. Delta is
            // clamped to dv per tick so it reads as a brake / accelerate, not a cap. Over-speed
            // (target < along) produces a negative delta = drag.
            if (hasCruise) {
                double along = velocity.dot(cruiseDir);
                double step = baseAccel * dt;
                // The cruise change is clamped to ±baseAccel·dt. For example, with a target of 12,
                // an along-track speed of 15 and a step of 1, the delta is -1.
                double deltaAlong = Math.max(-step, Math.min(step, cruiseTarget - along));
                org.joml.Vector3d cruiseImpulse = new org.joml.Vector3d(
                        cruiseDir.x * deltaAlong, cruiseDir.y * deltaAlong, cruiseDir.z * deltaAlong);
                if (cruiseImpulse.isFinite() && cruiseImpulse.lengthSquared() > 1.0e-18D) {
                    applyAssemblyVelocity(physics, container, sub, centerWorld, v, cruiseImpulse);
                }
                continue;
            }

            // BOOST = impulse toward end, gated by the global speed cap.
            boolean underCap = maxSpeed <= 0.0D || speed < maxSpeed;
            if (underCap && boostImpulse.lengthSquared() > 1.0e-18D && boostImpulse.isFinite()) {
                applyAssemblyVelocity(physics, container, sub, centerWorld, v, boostImpulse);
            }
        }
    }

    /**
     * This zero vector is shared by every velocity call, so it must not be modified.
     */
    private static final org.joml.Vector3d ZERO_ANGULAR = new org.joml.Vector3d();

    /** Coupling rules: touching world AABBs, or, when bounds are missing, nearby centers that
     *  move together. */
    private static final double COUPLE_RADIUS_SQ = 64.0D;
    private static final double COUPLE_VEL_SIMILAR = 8.0D;
    private static final double COUPLE_GAP = 1.5D;

    /**
     * Apply the same world linear delta to the handle cart and any non-engaged neighbor sub-levels
     * that move with it (by world AABB touch, or center distance when bounds are missing).
     */
    private static void applyAssemblyVelocity(
            SubLevelPhysicsSystem physics,
            ServerSubLevelContainer container,
            ServerSubLevel cart,
            Vector3d cartCenter,
            Vector3d cartVel,
            org.joml.Vector3d linDelta) {
        PhysicsPipeline pipe = physics.getPipeline();
        // A failed wake-up is ignored, and the velocity is still added.
        try {
            pipe.wakeUp(cart);
        } catch (Exception ignored) {
        }
        pipe.addLinearAndAngularVelocity(cart, linDelta, ZERO_ANGULAR);

        // The cart itself is always pushed. Neighbours are only considered when its center is
        // usable.
        if (cartCenter == null || !cartCenter.isFinite()) return;
        AABB cartBox = worldBox(cart);
        for (ServerSubLevel other : container.getAllSubLevels()) {
            if (other == cart || other.isRemoved()) continue;
            // Engaged carts are skipped because each gets its own impulse from the per-cart loop
            // in apply. Pushing them here as well would double their delta.
            if (CoasterCartResolve.isCartSubLevel(other) && CartEngagement.isEngaged(other)) continue;

            AABB ob = worldBox(other);
            boolean coupled;
            // AABB overlap is used when both boxes exist. Otherwise a sub-level counts as coupled
            // when its center is within 8 blocks and its speed differs from the cart's by at most
            // COUPLE_VEL_SIMILAR.
            if (cartBox != null && ob != null) {
                coupled = boxesTouch(cartBox, ob, COUPLE_GAP);
            } else {
                Vector3d oc = subLevelCenter(other);
                if (oc == null || !oc.isFinite()) continue;
                if (oc.distanceSquared(cartCenter) > COUPLE_RADIUS_SQ) continue;
                Vector3d ov = pipe.getLinearVelocity(other, new Vector3d());
                coupled = ov.isFinite() && ov.distance(cartVel) <= COUPLE_VEL_SIMILAR;
            }
            if (!coupled) continue;
            try {
                pipe.wakeUp(other);
            } catch (Exception ignored) {
            }
            pipe.addLinearAndAngularVelocity(other, linDelta, ZERO_ANGULAR);
        }
    }

    /**
     * Box a is grown by gap on every side. With a 1.5 gap, boxes up to 1.5 blocks apart still
     * count as touching.
     */
    private static boolean boxesTouch(AABB a, AABB b, double gap) {
        return a.minX - gap <= b.maxX && a.maxX + gap >= b.minX
                && a.minY - gap <= b.maxY && a.maxY + gap >= b.minY
                && a.minZ - gap <= b.maxZ && a.maxZ + gap >= b.minZ;
    }

    private static AABB worldBox(SubLevel sub) {
        try {
            BoundingBox3ic bb = sub.getPlot().getBoundingBox();
            double x0 = bb.minX(), y0 = bb.minY(), z0 = bb.minZ();
            // Adding one makes the box cover the full last block, not just its min corner.
            double x1 = bb.maxX() + 1.0D, y1 = bb.maxY() + 1.0D, z1 = bb.maxZ() + 1.0D;
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            org.joml.Vector3d tmp = new org.joml.Vector3d();
            // All eight corners are transformed because the pose can rotate the plot. The world
            // box encloses the rotated box.
            for (double x : new double[] { x0, x1 }) {
                for (double y : new double[] { y0, y1 }) {
                    for (double z : new double[] { z0, z1 }) {
                        org.joml.Vector3d w = sub.logicalPose().transformPosition(tmp.set(x, y, z), new org.joml.Vector3d());
                        if (!w.isFinite()) return null;
                        minX = Math.min(minX, w.x); maxX = Math.max(maxX, w.x);
                        minY = Math.min(minY, w.y); maxY = Math.max(maxY, w.y);
                        minZ = Math.min(minZ, w.z); maxZ = Math.max(maxZ, w.z);
                    }
                }
            }
            if (minX > maxX) return null;
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Vector3d subLevelCenter(ServerSubLevel sub) {
        try {
            BlockPos c = sub.getPlot().getCenterBlock();
            // Adding 0.5 moves to the center of the center block before transforming.
            Vector3d local = new Vector3d(c.getX() + 0.5D, c.getY() + 0.5D, c.getZ() + 0.5D);
            return sub.logicalPose().transformPosition(local, new Vector3d());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * STOP hold: cancels the cart's velocity relative to the track, including the velocity of a
     * sub-level carrying the track at the cart's point. Above the engage speed the cart is only
     * slowed by at most dv per tick; below it the relative velocity is cancelled with a smoothed
     * feedforward plus a capped spring toward an anchor. While on a sub-level the anchor is kept
     * in the host's local frame and projected through the current pose each tick.
     */
    private static void applyHold(
            Map<ServerSubLevel, HoldState> hold,
            ServerSubLevel sub,
            SubLevelPhysicsSystem physics,
            ServerSubLevelContainer container,
            ServerLevel level,
            CoasterPathEdge edge,
            Vector3d centerWorld,
            Vector3d v,
            double dv) {
        SubLevel host = trackHost(level, edge);
        Pose3dc pose = host != null ? host.logicalPose() : null;

        Vector3d trackVel = new Vector3d();
        if (host != null && pose != null && centerWorld != null && centerWorld.isFinite()) {
            trackVelocityAt(level, host, pose, centerWorld, trackVel);
        }

        double rx = v.x - trackVel.x;
        double ry = v.y - trackVel.y;
        double rz = v.z - trackVel.z;
        double relSpeed = Math.sqrt(rx * rx + ry * ry + rz * rz);
        org.joml.Vector3d delta;

        // The hold only engages below max(dv, HOLD_ENGAGE_SPEED). For example, with dv 0.5 and a
        // relative speed of 5, the cart is slowed by 0.5 along the relative velocity this tick and
        // the hold state is not used.
        if (relSpeed > Math.max(dv, HOLD_ENGAGE_SPEED)) {
            // Too fast to hold: drop the hold state and decelerate by at most dv.
            hold.remove(sub);
            double s = dv / relSpeed;
            delta = new org.joml.Vector3d(-rx * s, -ry * s, -rz * s);
        } else {
            long now = level.getGameTime();
            HoldState prior = hold.get(sub);
            // A hold not refreshed on the previous tick belongs to an earlier STOP and is rebuilt here.
            if (prior != null && now - prior.lastTick > 1L) {
                hold.remove(sub);
            }
            HoldState st = holdStateFor(hold, sub, host, pose, centerWorld);
            st.lastTick = now;
            // This is an EMA with factor HOLD_KI. For a steady relative velocity of 4, ff becomes
            // 2.2 after one tick, 3.19 after two and 3.64 after three.
            st.ff.set(
                    st.ff.x + HOLD_KI * (rx - st.ff.x),
                    st.ff.y + HOLD_KI * (ry - st.ff.y),
                    st.ff.z + HOLD_KI * (rz - st.ff.z));
            clampLength(st.ff, MAX_HOLD_FF);

            // Project the local-frame anchor through the current pose of the host.
            double ax = st.anchor.x;
            double ay = st.anchor.y;
            double az = st.anchor.z;
            // A world-frame anchor is used as stored. A sub-level anchor is projected through the
            // current host pose.
            if (st.onSubLevel && pose != null) {
                org.joml.Vector3d aw = pose.transformPosition(st.anchor, new org.joml.Vector3d());
                ax = aw.x; ay = aw.y; az = aw.z;
            }
            double cx = 0.0D, cy = 0.0D, cz = 0.0D;
            if (centerWorld != null && centerWorld.isFinite()) {
                cx = (ax - centerWorld.x) * HOLD_SPRING;
                cy = (ay - centerWorld.y) * HOLD_SPRING;
                cz = (az - centerWorld.z) * HOLD_SPRING;
                double clen = Math.sqrt(cx * cx + cy * cy + cz * cz);
                if (clen > MAX_HOLD_SPRING_SPEED) {
                    double s = MAX_HOLD_SPRING_SPEED / clen;
                    cx *= s; cy *= s; cz *= s;
                }
            }
            // The delta is -(relative velocity) - ff + spring. It cancels the measured relative
            // velocity, subtracts the smoothed feedforward on top of that, and adds the capped
            // pull toward the anchor.
            delta = new org.joml.Vector3d(
                    trackVel.x - v.x - st.ff.x + cx,
                    trackVel.y - v.y - st.ff.y + cy,
                    trackVel.z - v.z - st.ff.z + cz);
        }

        if (delta.isFinite() && delta.lengthSquared() > 1.0e-18D) {
            applyAssemblyVelocity(physics, container, sub, centerWorld, v, delta);
        }
    }

    /** Velocity of the sub-level carrying the track, at the cart's world point (includes spin). */
    private static void trackVelocityAt(ServerLevel level, SubLevel host, Pose3dc pose, Vector3d cartWorld, Vector3d out) {
        out.zero();
        try {
            // Pose delta since the last pose first, at 20 ticks per second.
            Pose3dc last = host.lastPose();
            if (last != null) {
                // Inverting and re-applying the same pose returns the cart point. The difference
                // against the last pose is therefore the motion of the host point currently under
                // the cart.
                Vector3d local = pose.transformPositionInverse(cartWorld, new Vector3d());
                Vector3d wNow = pose.transformPosition(local, new Vector3d());
                Vector3d wLast = last.transformPosition(local, new Vector3d());
                // Scaling by 20 turns the per-tick displacement into blocks per second at 20 ticks
                // per second.
                wNow.sub(wLast, out).mul(20.0D);
            }
            // When the pose difference is tiny or not finite, for example because the host has not
            // moved since its last pose, this falls back to the velocity Sable reports at that
            // local point.
            if (!out.isFinite() || out.lengthSquared() < 1.0e-8D) {
                out.zero();
                Vector3d local = pose.transformPositionInverse(cartWorld, new Vector3d());
                Sable.HELPER.getVelocity(level, host, local, out); // linear + angular ω×r
            }
        } catch (Exception ignored) {
            out.zero();
        }
        if (!out.isFinite()) out.zero();
        // This caps a spiking pose difference at MAX_TRACK_VEL before it feeds the hold.
        clampLength(out, MAX_TRACK_VEL);
    }

    /** Sub-level hosting the edge, or null when the edge is not on a sub-level. */
    private static SubLevel trackHost(ServerLevel level, CoasterPathEdge edge) {
        try {
            // For a world edge this returns null, and the hold then uses zero track velocity.
            if (!CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)) return null;
            BlockPos anchor = CoasterPathGraphManager.edgeSubLevelAnchor(level, edge);
            return Sable.HELPER.getContaining(level, anchor);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static HoldState holdStateFor(
            Map<ServerSubLevel, HoldState> hold,
            ServerSubLevel sub,
            SubLevel host,
            Pose3dc pose,
            Vector3d centerWorld) {
        HoldState st = hold.get(sub);
        boolean wantSubLevel = host != null && pose != null;
        // A state is rebuilt when it is missing or when the host changes between sub-level and
        // world. The anchor's frame differs between those cases, so an old anchor would point at
        // the wrong place.
        if (st == null || st.onSubLevel != wantSubLevel) {
            st = new HoldState();
            st.onSubLevel = wantSubLevel;
            if (centerWorld != null && centerWorld.isFinite()) {
                if (wantSubLevel) {
                    // The anchor is stored in the host's local frame, so it follows a moving host
                    // when it is projected back each tick.
                    pose.transformPositionInverse(centerWorld, st.anchor);
                } else {
                    st.anchor.set(centerWorld);
                }
            }
            hold.put(sub, st);
        }
        return st;
    }

    private static void clampLength(org.joml.Vector3d v, double max) {
        double len = v.length();
        // The len > 0 check keeps a zero vector from dividing by zero.
        if (len > max && len > 0.0D) {
            v.mul(max / len);
        }
    }

    /**
     * Unit tangent of the hit edge at the hit point, oriented toward the segment's chosen end;
     * zero when the edge sample is degenerate.
     */
    private static Vec3 tangentTowardEnd(ServerLevel level, CoasterPathTrackFrame.GraphHit hit, FinSpanSegment segment) {
        CoasterPathEdge edge = hit.edge();
        double t = hit.t();
        // The tangent is sampled over ±0.02 of the edge parameter, clamped to [0, 1]. For example,
        // t = 0.01 samples 0.0 to 0.03.
        double ta = Math.max(0.0D, t - 0.02D);
        double tb = Math.min(1.0D, t + 0.02D);
        // This falls back to the whole edge if the window collapses.
        if (tb - ta < 1.0e-6D) {
            ta = 0.0D;
            tb = 1.0D;
        }
        Vec3 incT = CoasterPathGraphManager.sampleEdgePosition(level, edge, tb)
                .subtract(CoasterPathGraphManager.sampleEdgePosition(level, edge, ta));
        if (incT.lengthSqr() < 1.0e-12D) return Vec3.ZERO;
        incT = incT.normalize();
        // Segment endpoints are compared by equals against the edge's endpoints.
        boolean sameOrientation = segment.from().equals(edge.from()) && segment.to().equals(edge.to());
        // The sign is +1 when the segment runs in the edge's own orientation and points toward its
        // to end. A reversed segment or towardFrom flips the sign, and both together cancel.
        int dirSign = (segment.towardTo() ? 1 : -1) * (sameOrientation ? 1 : -1);
        return incT.scale(dirSign);
    }
}
