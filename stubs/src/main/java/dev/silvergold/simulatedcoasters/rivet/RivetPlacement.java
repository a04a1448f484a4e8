// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetPlacement (Simulated Coasters): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class RivetPlacement {
    private RivetPlacement() {
    }

    /** Attach point inside the host cell, in block units (0.5 = centre). */
    public record Attachment(double lx, double ly, double lz) {
    }

    /** A placement: host cell, face, attach point and y rotation in degrees. */
    public record Resolved(BlockPos host, Direction face, double lx, double ly, double lz, int rotation) {
    }

    /** Rotation normalised to [0, 360). */
    public static int wrapYRotationDegrees(int degrees) {
        return Math.floorMod(degrees, 360);
    }
}
