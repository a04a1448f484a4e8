// Stand-in for dev.simulated_team.simulated.util.SimColors (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.util;

public final class SimColors {
    private SimColors() {}

    /** RGB of Simulated's panel titles. */
    public static final int TITLE_DARK_RED = 0x592424;
}
