// Stand-in for dev.silvergold.simulatedcoasters.track.cart.CoasterCartChainLiftDrive (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftSpanQuery;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** A cart on a chain-lift span is pulled (or held back) to the chain's speed. */
public final class CoasterCartChainLiftDrive {
    public static final float MAX_RPM = 256;
    public static final double MAX_BLOCKS_PER_SECOND = 16, GRIP = 8;

    private CoasterCartChainLiftDrive() {
    }

    public static void applySpeedMatch(ServerSubLevel sub, ServerLevel level, SubLevelPhysicsSystem physics, CoasterPathTrackFrame.GraphHit hit,
            CoasterPathTrackFrame.TrackBasis basis, double dt) {
        ChainLiftSpanQuery.ChainLiftSpanHit span = ChainLiftSpanQuery.findAtGraphHit(level, hit, 0.0);
        if (span == null || dt <= 0) return;
        double rpm = Math.max(-MAX_RPM, Math.min(MAX_RPM, span.anchor().getSpeed()));
        double target = rpm / MAX_RPM * MAX_BLOCKS_PER_SECOND;
        if (target == 0) return;
        Vec3 f = basis.forward();
        double v = sub.linearVelocity.x * f.x + sub.linearVelocity.y * f.y + sub.linearVelocity.z * f.z;
        double dv = (target - v) * Math.min(1, GRIP * dt);
        sub.linearVelocity.add(f.x * dv, f.y * dv, f.z * dv);
    }
}
