// Stand-in for net.createmod.catnip.math.Pointing (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.math;

/** Which way an on-screen hint arrow points, with its roll in degrees. */
public enum Pointing {
    UP(0), LEFT(90), DOWN(180), RIGHT(270);

    private final int xRotation;

    Pointing(int xRotation) { this.xRotation = xRotation; }

}
