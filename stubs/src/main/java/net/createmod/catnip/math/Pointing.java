// Stand-in for net.createmod.catnip.math.Pointing (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.math;

/** Which way an on-screen hint arrow points. */
public enum Pointing {
    UP, LEFT, DOWN, RIGHT
}
