// Stand-in for dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

/** Keeps carts on the track: each physics step a cart within reach of the track moves along it (velocity along the rail). */
public final class CoasterCartTrackSnap {
    private CoasterCartTrackSnap() {
    }

    /** How far (squared) the nearest track may be for a cart to stay or get engaged. */
    public static double engagedTrackSearchDistSq(boolean disengaged, boolean staffEquipRmbGrab) {
        if (staffEquipRmbGrab) return 0;
        return disengaged ? 1.0 : 2.5 * 2.5;
    }

    /** Stand-in: the add-on's pre-physics step for every cart of the level. */
    public static void tickCarts(SubLevelPhysicsSystem physics, double dt) {
        ServerLevel level = physics.getLevel();
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null || graph.edges().isEmpty() || !(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer c)) return;
        for (ServerSubLevel sub : c.getAllSubLevels()) {
            if (sub.isRemoved() || !CoasterCartResolve.isCartSubLevel(sub)) continue;
            Vector3d p = sub.logicalPose().position();
            CoasterPathTrackFrame.GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(level, graph, new Vec3(p.x, p.y, p.z),
                    engagedTrackSearchDistSq(false, false));
            if (hit == null) continue;
            CoasterPathTrackFrame.TrackBasis basis = CoasterPathTrackFrame.trackBasisAtHit(level, hit, 1f);
            Vec3 f = basis.forward();
            double along = sub.linearVelocity.x * f.x + sub.linearVelocity.y * f.y + sub.linearVelocity.z * f.z;
            sub.linearVelocity.set(f.x * along, f.y * along, f.z * along);
            CoasterCartChainLiftDrive.applySpeedMatch(sub, level, physics, hit, basis, dt);
        }
    }
}
