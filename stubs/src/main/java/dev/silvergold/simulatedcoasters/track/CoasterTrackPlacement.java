// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement (Simulated Coasters): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

/** Track placement rules; the mod finds this class by name and its mixin adds static hook fields. */
public class CoasterTrackPlacement {
}
