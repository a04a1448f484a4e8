/*
 * Each pre-physics tick, every server sub-level is checked against the current graph and either
 * released or given velocity changes through the physics pipeline. Release always clears the
 * CurrentCapture hold, while a held body stores its segment id and t for the next tick. That
 * stored hold is passed back to follow() and widens the capture radius by HYSTERESIS. Lifts and
 * sloped, vertically offset or tilt-locked bodies go through driveAlongPath, and other bodies go
 * through drive. Both combine a speed correction along the path, wall steering from steerAcross, a
 * heading-lock yaw and a tilt correction, then call apply. Drop lips and buoyancy are handled
 * before driving.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.logic.CartEngagement;
import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.logic.current.CurrentBuoyancy;
import dev.garbetra.coasterfins.logic.current.CurrentCapture;
import dev.garbetra.coasterfins.logic.current.CurrentGraph;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentPick;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;
import dev.garbetra.coasterfins.logic.current.SegmentKind;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/** Water current: drives sub-levels along the current paths. */
public final class CurrentForceHandler {
    private static final double ALONG_GAIN = 0.72;           // along-path speed correction gain (per 0.05s)
    private static final double MAX_ALONG = 3.0;             // per-tick along-path cap
    private static final double HOLD = 12.0;                   // pull toward the path off the side axis (sloped paths)
    private static final double HOLD_Y = 4.0;                  // vertical hold gain on flat paths
    private static final double HOLD_Y_SLOPE = 9.0;            // vertical hold gain on sloped paths
    private static final double LAT_DAMP = 8.0;                  // lateral damping on flat paths
    private static final double LAT_DAMP_SLOPE = 12.0;         // lateral damping on sloped paths
    /**
     * BANK_HOLD scales the distance beyond the free band into a velocity change per second of
     * step.
     */
    private static final double BANK = 0.18;
    private static final double BANK_HOLD = 40.0;              // wall push gain outside the free band
    private static final double LAT_DAMP_FREE = 0.85;            // damping in the free-flow band between walls
    private static final double MAX_STEER = 2.4;               // lateral cap on flat paths
    private static final double MAX_STEER_SLOPE = 4.6;         // lateral cap on sloped paths
    /**
     * Limits the heading-lock angular change before the tilt correction is added, so the two caps
     * together can reach 0.28 + 0.46.
     */
    private static final double MAX_DW = 0.28;
    private static final double MAX_DW_TILT = 0.46;          // angular cap for the tilt correction
    /**
     * Serves as both the gain on heading error and the cap on desired yaw rate, so errors at or
     * above 1 rad saturate.
     */
    private static final double YAW_RATE = 3.2;
    /**
     * Widens the capture radius only while held: with width 2.0 a body is caught at 2.0 but
     * released only beyond 3.15.
     */
    private static final double HYSTERESIS = 1.15;
    private static final double LIFT_FALL_GATE = -4.0;          // release lift carts falling faster than this

    private CurrentForceHandler() {}

    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        double dt = event.getTimeStep();
        // Non-positive, NaN or infinite steps abort the whole tick before any sub-level is
        // touched.
        if (dt <= 0.0 || !Double.isFinite(dt)) return;
        // Clamping keeps step/0.05 in 0.1..1.0, so gains written per 0.05 s never exceed one full
        // tick; dt 0.1 becomes 0.05.
        double step = Mth.clamp(dt, 0.005, 0.05);

        SubLevelPhysicsSystem physics = event.getPhysicsSystem();
        ServerLevel level = physics.getLevel();
        if (level == null || level.getServer() == null || !level.getServer().isRunning()) return;
        SubLevelContainer raw = SubLevelContainer.getContainer(level);
        if (!(raw instanceof ServerSubLevelContainer container)) return;
        CurrentGraph graph = CurrentPaths.of(level);
        PhysicsPipeline pipe = physics.getPipeline();

        for (ServerSubLevel sub : container.getAllSubLevels()) {
            // Every early exit clears the hold so stale segment memory cannot bias the next lookup
            // or widen the radius.
            if (sub.isRemoved()) { CurrentCapture.setHeld(sub, false); continue; }
            // Track-engaged carts: rail has authority; drop path memory
            if (CoasterCartResolve.isCartSubLevel(sub) && CartEngagement.isEngaged(sub)) {
                CurrentCapture.setHeld(sub, false);
                continue;
            }
            Vec3 center = SubLevelWater.worldCenter(sub);
            if (center == null || !Double.isFinite(center.x) || !Double.isFinite(center.y) || !Double.isFinite(center.z)) { CurrentCapture.setHeld(sub, false); continue; }
            Vector3d vel = pipe.getLinearVelocity(sub, new Vector3d());
            Vector3d omega = pipe.getAngularVelocity(sub, new Vector3d());
            if (vel == null || !vel.isFinite()) { CurrentCapture.setHeld(sub, false); continue; }
            // Bad angular velocity is replaced by zero instead of releasing; only bad linear
            // velocity ends the hold.
            if (omega == null || !omega.isFinite()) omega = new Vector3d();
            boolean wet = SubLevelWater.hullTouchesWater(level, sub, center);
            if (graph.isEmpty()) { CurrentCapture.setHeld(sub, false); continue; }

            CurrentCapture.Hold prev = CurrentCapture.get(sub);
            boolean wasHeld = prev != null;
            // While held, the previous segment is handed to follow() as a hint so the lookup can
            // continue on last tick's path.
            CurrentGraph.Hit near = graph.follow(center, wasHeld ? prev.segment() : null);
            if (near == null) { CurrentCapture.setHeld(sub, false); continue; }
            double width = graph.widthAt(near.segment(), near.t());
            double radialDist = CurrentGraph.radialXZ(near, center);
            double captureRadius = width + (wasHeld ? HYSTERESIS : 0.0);
            if (radialDist > captureRadius) { CurrentCapture.setHeld(sub, false); continue; }

            boolean lift = near.segment().kind == SegmentKind.LIFT;
            if (lift) {
                // Lift carts falling faster than 4 blocks/s downward are dropped from the lift.
                if (vel.y < LIFT_FALL_GATE) { CurrentCapture.setHeld(sub, false); continue; }
                // Lifts skip the surface, lip and buoyancy handling.
            } else {
                // Dry bodies must sit within this height of the path: 0.35 to be caught, 1.25 once
                // held, 4.0 if held with tilt locked.
                double ySlack = wasHeld ? (CurrentTilt.isLocked(sub) ? 4.0 : 1.25) : 0.35;
                if (!wet && Math.abs(center.y - near.point().y) > ySlack) { CurrentCapture.setHeld(sub, false); continue; }
                // Drop lip: push over the edge and release.
                if (isDropLip(level, graph, near, center)) {
                    nudgeOverLip(pipe, sub, near, vel, step);
                    CurrentCapture.setHeld(sub, false);
                    continue;
                }
                // Buoyancy is applied here only for wet non-lift bodies, before the drive, so both
                // changes land in the same tick.
                if (CurrentBuoyancy.isOn(sub) && wet) {
                    applyBuoyancy(pipe, sub, level, center, vel, step);
                }
            }

            try {
                // Sloped path, vertical offset from the path or locked tilt: hold to the path in 3D.
                Vec3 tan = near.tangent();
                // A normalized tangent with |y| above 0.05 (about 3 degrees) counts as sloped, as
                // does a height offset over 0.3.
                boolean sloped = tan.lengthSqr() > 1e-12 && (Math.abs(tan.normalize().y) > 0.05
                                || Math.abs(center.y - near.point().y) > 0.3 || CurrentTilt.isLocked(sub));
                // Floating bodies skip drive's vertical hold so it doesn't fight the buoyancy
                // target.
                boolean floating = CurrentBuoyancy.isOn(sub) && wet && !lift;
                if (lift || sloped) {
                    // The slope flag is always true here, so lifts use the sloped gains as well.
                    driveAlongPath(pipe, sub, graph, near, center, vel, omega, step, true);
                } else {
                    drive(pipe, sub, graph, near, center, vel, omega, step, floating);
                }
                CurrentCapture.set(sub, new CurrentCapture.Hold(near.segment().id, near.t()));
            } catch (Exception ignored) {
                // A thrown exception still keeps the body captured, restoring the earlier hold or
                // starting one at the current hit.
                CurrentCapture.set(sub, wasHeld ? prev : new CurrentCapture.Hold(near.segment().id, near.t()));
            }
        }
    }

    /**
     * Flat path: along-path speed toward cruise plus horizontal wall steering, with heading and tilt
     * helpers layered on top.
     */
    private static void drive(PhysicsPipeline pipe, ServerSubLevel sub, CurrentGraph graph, CurrentGraph.Hit near,
                              Vec3 center, Vector3d vel, Vector3d omega, double step, boolean floating) {
        Vec3 tan = near.tangent();
        if (tan.lengthSqr() < 1e-12) return;
        // A vertical tangent has no horizontal heading, so drive applies nothing at all.
        Vec3 tanH = horizontal(tan);
        if (tanH.lengthSqr() < 1e-12) return;

        double cruise = near.segment().cruiseSpeed;
        // Lateral offset from the path in the horizontal plane.
        Vec3 rel = near.point().subtract(center);
        // Removing the along-tangent part of the offset leaves rx, rz pointing from the body
        // toward the path line.
        double alongOff = rel.x * tanH.x + rel.z * tanH.z;
        double rx = rel.x - tanH.x * alongOff, rz = rel.z - tanH.z * alongOff;
        // Velocity is split the same way into along-path and sideways parts.
        double alongVel = vel.x * tanH.x + vel.z * tanH.z;
        double latVx = vel.x - tanH.x * alongVel, latVz = vel.z - tanH.z * alongVel;

        // Drive the along-path speed error toward zero: speed up when slow, brake when fast.
        double tick = step / 0.05;
        // At step 0.05 the gain is 0.72; at 0.005 it would be 0.072 but is floored to 0.22; cruise
        // 4 with alongVel 1 gives 2.16.
        double alongGain = Mth.clamp(ALONG_GAIN * tick, 0.22, 0.88);
        double dvAlong = Mth.clamp((cruise - alongVel) * alongGain, -MAX_ALONG, MAX_ALONG);

        // Lateral steering: only damped inside the free band, pushed back outside it.
        Vec3 across = steerAcross(rx, rz, latVx, latVz, graph.widthAt(near.segment(), near.t()), step, LAT_DAMP);
        double dvLatX = across.x, dvLatZ = across.z;

        double latLen = Math.sqrt(dvLatX * dvLatX + dvLatZ * dvLatZ);
        // The sideways change is rescaled as a vector to length 2.4, keeping its direction; e.g.
        // 3.0 is scaled by 0.8.
        if (latLen > MAX_STEER && latLen > 1e-12) { double s = MAX_STEER / latLen; dvLatX *= s; dvLatZ *= s; }

        // Vertical hold toward the path; skipped when buoyancy keeps it floating.
        double dvY = floating ? 0.0 : (near.point().y - center.y) * HOLD_Y * step;

        Vector3d lin = new Vector3d(tanH.x * dvAlong + dvLatX, dvY, tanH.z * dvAlong + dvLatZ);
        // Heading yaw is clamped before tilt is added, so tilt has its own, larger cap.
        Vector3d ang = headingLock(sub, tanH, omega, step);
        clamp(ang, MAX_DW);
        applyTilt(sub, near.tangent(), omega, step, ang);
        apply(pipe, sub, lin, ang);
    }

    /** Lifts and sloped paths: hold to the path in 3D. */
    private static void driveAlongPath(PhysicsPipeline pipe, ServerSubLevel sub, CurrentGraph graph, CurrentGraph.Hit near,
                                       Vec3 center, Vector3d vel, Vector3d omega, double step, boolean slope) {
        Vec3 tan = near.tangent();
        if (tan.lengthSqr() < 1e-12) return;
        tan = tan.normalize();
        double cruise = near.segment().cruiseSpeed;
        Vec3 rel = near.point().subtract(center);
        // The offset and velocity are decomposed against the full 3D tangent here, so vertical
        // offset also counts as sideways error.
        double alongOff = rel.x * tan.x + rel.y * tan.y + rel.z * tan.z;
        double rx = rel.x - tan.x * alongOff, ry = rel.y - tan.y * alongOff, rz = rel.z - tan.z * alongOff;
        double alongVel = vel.x * tan.x + vel.y * tan.y + vel.z * tan.z;
        double latVx = vel.x - tan.x * alongVel, latVy = vel.y - tan.y * alongVel, latVz = vel.z - tan.z * alongVel;

        double tick = step / 0.05;
        double alongGain = Mth.clamp(ALONG_GAIN * tick, 0.22, 0.88);
        double dvAlong = Mth.clamp((cruise - alongVel) * alongGain, -MAX_ALONG, MAX_ALONG);
        // Slope selects stiffer vertical hold, damping and steering cap.
        double holdY = slope ? HOLD_Y_SLOPE : HOLD_Y;
        double damp = slope ? LAT_DAMP_SLOPE : LAT_DAMP;
        double maxSteer = slope ? MAX_STEER_SLOPE : MAX_STEER;
        // Falling away from a level or rising path: stiffer damping and a higher cap.
        if (tan.y > -0.18 && latVy < -0.8) { damp += 6.0; maxSteer += 1.4; }

        // Sideways error is split along the graph's side axis, which gets the wall band, and the
        // rest, which gets the HOLD pull and damping.
        Vec3 side = graph.sideAt(near.segment(), near.t());
        double towardSide = rx * side.x + rz * side.z;
        double velSide = latVx * side.x + latVz * side.z;
        Vec3 across = steerAcross(side.x * towardSide, side.z * towardSide, side.x * velSide, side.z * velSide,
            graph.widthAt(near.segment(), near.t()), step, damp);
        double remX = rx - side.x * towardSide;
        double remZ = rz - side.z * towardSide;
        double remVx = latVx - side.x * velSide;
        double remVz = latVz - side.z * velSide;

        // Each axis adds wall steering, the pull on the remainder and its damping; the Y axis uses
        // holdY on ry instead.
        double dvLatX = across.x + remX * HOLD * step - remVx * damp * step;
        double dvLatY = ry * holdY * step - latVy * damp * step;
        double dvLatZ = across.z + remZ * HOLD * step - remVz * damp * step;
        double latLen = Math.sqrt(dvLatX * dvLatX + dvLatY * dvLatY + dvLatZ * dvLatZ);
        // As in drive, the whole 3D sideways change is rescaled to maxSteer, keeping its
        // direction.
        if (latLen > maxSteer && latLen > 1e-12) {
            double s = maxSteer / latLen;
            dvLatX *= s; dvLatY *= s; dvLatZ *= s;
        }

        Vector3d lin = new Vector3d(tan.x * dvAlong + dvLatX, tan.y * dvAlong + dvLatY, tan.z * dvAlong + dvLatZ);
        Vec3 tanH = horizontal(tan);
        // A vertical tangent gives no horizontal heading, so only the tilt correction can turn the
        // body.
        Vector3d ang = tanH.lengthSqr() > 1e-12 ? headingLock(sub, tanH, omega, step) : new Vector3d();
        clamp(ang, MAX_DW);
        applyTilt(sub, tan, omega, step, ang);
        apply(pipe, sub, lin, ang);
    }

    private static void applyTilt(ServerSubLevel sub, Vec3 tan, Vector3d omega, double step, Vector3d ang) {
        // The target up-vector comes from the path tangent; the correction is clamped and added
        // into ang in place.
        Vector3d tilt = CurrentTilt.correction(sub, CurrentTilt.deckUp(tan), omega, step);
        clamp(tilt, MAX_DW_TILT);
        ang.add(tilt);
    }

    /**
     * True near an open segment end (no other segment at that node) with no water and no path
     * close ahead.
     */
    private static boolean isDropLip(ServerLevel level, CurrentGraph graph, CurrentGraph.Hit near, Vec3 center) {
        // Only hits within 8% of either end can be a lip, and t below 0.5 selects the from node.
        if (near.t() > 0.08 && near.t() < 0.92) return false;
        UUID node = near.t() < 0.5 ? near.segment().from : near.segment().to;
        // A node shared with another segment continues the path and is never a lip.
        if (graph.hasOtherSegment(node, near.segment().id)) return false;

        Vec3 tan = near.tangent();
        if (tan.lengthSqr() < 1e-12) return false;
        tan = tan.normalize();
        // The probe sits 1.5 blocks ahead along the tangent; water there or a path within 2.0 of
        // it cancels the lip.
        Vec3 ahead = center.add(tan.scale(1.5));
        if (CurrentPick.waterAt(level, ahead)) return false;

        CurrentGraph.Hit next = graph.nearestOnPath(ahead);
        return next == null || next.distance() > 2.0;
    }

    /** One-tick shove along the path over the lip. */
    private static void nudgeOverLip(PhysicsPipeline pipe, ServerSubLevel sub, CurrentGraph.Hit near,
                                     Vector3d vel, double step) {
        Vec3 tan = near.tangent();
        if (tan.lengthSqr() < 1e-12) return;
        tan = tan.normalize();
        double vAlong = vel.x * tan.x + vel.y * tan.y + vel.z * tan.z;
        // The shove tops along-path speed up toward 2.2: vAlong 1.0 gives 1.2, 0 gives 1.6 after
        // the cap, and 2.2 or more gives nothing.
        double boost = Mth.clamp(2.2 - vAlong, 0.0, 1.6);
        double scale = boost * Mth.clamp(step / 0.05, 0.2, 1.0);
        if (scale <= 1e-4) return;
        apply(pipe, sub, new Vector3d(tan.x * scale, tan.y * scale, tan.z * scale), new Vector3d());
    }

    private static void applyBuoyancy(PhysicsPipeline pipe, ServerSubLevel sub, ServerLevel level, Vec3 center, Vector3d vel, double step) {
        Double surface = SubLevelWater.waterSurfaceY(level, sub, center);
        if (surface == null) return;
        // Strength 0 targets 1.25 below the surface, 100 targets 1.05 above it, and 50 targets 0.1
        // below.
        double t = CurrentBuoyancy.strength(sub) / 100.0;
        double target = surface - Mth.lerp(t, 1.25, -1.05);
        double err = target - center.y;
        double blend = Mth.clamp(step / 0.05, 0.15, 1.0);
        // Stronger buoyancy raises both the spring gain (0.32 to 2.12 over t 0..1) and the
        // vertical damping (0.22 to 1.02).
        double gain = 0.32 + t * 1.8;
        double dv = Mth.clamp((err * gain - vel.y * (0.22 + t * 0.8)) * blend, -5.2, 5.2);
        if (Math.abs(dv) < 1e-4) return;
        apply(pipe, sub, new Vector3d(0, dv, 0), new Vector3d());
    }

    private static void apply(PhysicsPipeline pipe, ServerSubLevel sub, Vector3d lin, Vector3d ang) {
        // Wake the body first so the added velocity is not ignored while it sleeps.
        try { pipe.wakeUp(sub); } catch (Exception ignored) {}
        // The wake happens even when the change is then skipped as non-finite or negligible.
        if (!lin.isFinite() || !ang.isFinite() || (lin.lengthSquared() <= 1e-18 && ang.lengthSquared() <= 1e-18)) return;
        pipe.addLinearAndAngularVelocity(sub, lin, ang);
    }

    /**
     * Yaw correction turning the locked front toward the path heading; no-op when the heading is
     * not locked.
     */
    private static Vector3d headingLock(ServerSubLevel sub, Vec3 tanH, Vector3d omega, double step) {
        Vector3d ang = new Vector3d();
        if (!CurrentHeading.isLocked(sub)) return ang;
        Vec3 front = CurrentHeading.frontWorld(sub);
        if (front.lengthSqr() < 1e-12) return ang;
        // The XZ cross and dot products give the sine and cosine of the signed angle from the
        // front to the path, so atan2 yields -π..π.
        double sin = front.x * tanH.z - front.z * tanH.x;
        double cos = front.x * tanH.x + front.z * tanH.z;
        double err = Math.atan2(sin, cos);
        // Below 0.04 rad error and slow spin, only a third of the spin is removed, which avoids
        // hunting around zero.
        if (Math.abs(err) < 0.04 && Math.abs(omega.y) < 0.12) {
            ang.y = -omega.y * 0.35; // nearly aligned: just damp the remaining spin
            return ang;
        }
        double desired = Mth.clamp(-err * YAW_RATE, -YAW_RATE, YAW_RATE);
        double blend = Mth.clamp(step / 0.05, 0.15, 1.0);
        // The change moves omega.y toward the desired rate, fully at a 0.05 step and partly on
        // shorter steps.
        ang.y = (desired - omega.y) * blend;
        return ang;
    }

    /**
     * Free-flow band: only damp lateral velocity. Outside it: push back toward the centerline.
     */
    private static Vec3 steerAcross(double towardX, double towardZ, double latVx, double latVz, double tube,
                                     double step, double edgeDamp) {
        double radial = Math.sqrt(towardX * towardX + towardZ * towardZ);
        // With tube 1.0 the free band is 0.82; at radial 1.0 the push is 0.18 × 40 × 0.05 = 0.36
        // toward the path at step 0.05.
        double free = Math.max(0.0, tube - 0.18);
        if (radial <= free || radial < 1e-8) {
            // No inward pull inside the band, only damping.
            return new Vec3(-latVx * LAT_DAMP_FREE * step, 0, -latVz * LAT_DAMP_FREE * step);
        }
        // Only the distance past the band is scaled, so the push grows from zero at the band edge.
        double scale = (radial - free) / radial;
        return new Vec3(towardX * scale * BANK_HOLD * step - latVx * edgeDamp * step, 0,
            towardZ * scale * BANK_HOLD * step - latVz * edgeDamp * step);
    }

    private static Vec3 horizontal(Vec3 v) {
        Vec3 h = new Vec3(v.x, 0, v.z);
        // Returns the unit XZ direction, or ZERO for vertical input so callers can test its
        // length.
        return h.lengthSqr() < 1e-12 ? Vec3.ZERO : h.normalize();
    }

    private static void clamp(Vector3d v, double max) {
        double len = v.length();
        // Rescales in place to length max; shorter vectors and near-zero vectors are left
        // unchanged.
        if (len > max && len > 1e-12) v.mul(max / len);
    }
}
