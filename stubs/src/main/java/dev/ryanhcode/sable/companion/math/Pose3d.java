// Stand-in for dev.ryanhcode.sable.companion.math.Pose3d (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Mutable pose: world = orientation * (local - rotationPoint) + position. */
public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    public Vector3d position() { return position; }

    public Quaterniond orientation() { return orientation; }

    public Vector3d rotationPoint() { return rotationPoint; }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        return this;
    }
}
