// Stand-in for dev.ryanhcode.sable.Sable (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Vector3d;

public final class Sable {
    public static final Helper HELPER = new Helper();
    public static final double TIME_STEP = 1.0 / 20.0;

    private Sable() {
    }

    /** Stand-in host call, once per server tick: pre-physics event, then every body moves by its velocities. */
    public static void tickPhysics(ServerLevel level) {
        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) return;
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(container.getPhysicsSystem(), TIME_STEP));
        for (ServerSubLevel sub : container.getAllSubLevels()) {
            if (!sub.isRemoved()) sub.integrate(TIME_STEP);
        }
    }

    public static final class Helper {
        /** The live sub-level whose plot holds this (plot-grid) position; null for ordinary world cells. */
        public SubLevel getContaining(Level level, BlockPos pos) {
            SubLevelContainer c = pos == null ? null : SubLevelContainer.getContainer(level);
            return c == null || !c.inBounds(pos) ? null : c.getByPlotPos(pos);
        }

        /** World velocity (blocks/s) of the body's material point at plot-space {@code local}, into out. */
        public Vector3d getVelocity(Level level, SubLevel sub, Vector3d local, Vector3d out) {
            Vector3d world = sub.logicalPose().transformPosition(local, new Vector3d());
            if (sub instanceof ServerSubLevel s) {
                Vector3d r = world.sub(sub.logicalPose().position(), new Vector3d());
                return s.angularVelocity.cross(r, out).add(s.linearVelocity);
            }
            // Client bodies: from the pose change over the last step.
            Vector3d last = sub.lastPose().transformPosition(local, new Vector3d());
            return world.sub(last, out).mul(1.0 / TIME_STEP);
        }
    }
}
