// Stand-in for dev.ryanhcode.sable.sublevel.ServerSubLevel (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import org.joml.Quaterniond;
import org.joml.Vector3d;

import java.util.UUID;

/** Server body with physics state: linear velocity (blocks/s) and angular velocity (rad/s, world axes). */
public class ServerSubLevel extends SubLevel {
    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();
    private CompoundTag userDataTag;

    public ServerSubLevel(ServerLevel level, UUID id, LevelPlot plot) {
        super(level, id, plot);
    }

    public CompoundTag getUserDataTag() { return userDataTag; }

    public void setUserDataTag(CompoundTag tag) { userDataTag = tag; }

    /** Stand-in physics step: moves the pose by the velocities over dt seconds (rotation about the pivot). */
    public void integrate(double dt) {
        storeLastPose();
        logicalPose().position().fma(dt, linearVelocity);
        double w = angularVelocity.length();
        if (w > 1e-12) {
            Quaterniond dq = new Quaterniond().rotateAxis(w * dt, angularVelocity.x / w, angularVelocity.y / w,
                    angularVelocity.z / w);
            logicalPose().orientation().premul(dq).normalize();
        }
    }
}
