// Stand-in for dev.ryanhcode.sable.api.physics.PhysicsPipeline (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Reads and changes the bodies' velocities; the stand-in bodies never sleep. */
public class PhysicsPipeline {
    public Vector3d getLinearVelocity(ServerSubLevel sub, Vector3d dest) {
        return dest.set(sub.linearVelocity);
    }

    public Vector3d getAngularVelocity(ServerSubLevel sub, Vector3d dest) {
        return dest.set(sub.angularVelocity);
    }

    public void wakeUp(ServerSubLevel sub) {
        if (sub.isRemoved()) throw new IllegalStateException("sub-level removed: " + sub.getUniqueId());
    }

    /** Immediate velocity change (delta-v, world axes). */
    public void addLinearAndAngularVelocity(ServerSubLevel sub, Vector3dc linear, Vector3dc angular) {
        sub.linearVelocity.add(linear);
        sub.angularVelocity.add(angular);
    }
}
