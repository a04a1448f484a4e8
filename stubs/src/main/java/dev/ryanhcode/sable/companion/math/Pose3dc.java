// Stand-in for dev.ryanhcode.sable.companion.math.Pose3dc (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Read-only rigid pose: plot (local) space to world space. */
public interface Pose3dc {
    /** World position of {@link #rotationPoint()}. */
    Vector3dc position();

    Quaterniondc orientation();

    /** Pivot in plot space. */
    Vector3dc rotationPoint();

    default Vector3d transformPosition(Vector3d p) {
        return transformPosition(p, p);
    }

    default Vector3d transformPosition(Vector3dc src, Vector3d dest) {
        dest.set(src).sub(rotationPoint());
        orientation().transform(dest);
        return dest.add(position());
    }

    default Vector3d transformPositionInverse(Vector3dc src, Vector3d dest) {
        dest.set(src).sub(position());
        orientation().transformInverse(dest);
        return dest.add(rotationPoint());
    }

    default Vector3d transformNormal(Vector3dc src, Vector3d dest) {
        return orientation().transform(src, dest);
    }
}
