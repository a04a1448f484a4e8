// Stand-in for Ponder's outline, line and value-slot overlay instructions (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

/** An overlay shown for its ticks (non-blocking), drawn nowhere. kind: outline, chase_aabb, line, big_line, scroll_input, filter_slot. */
public class OverlayInstruction extends TickingInstruction {
    private final String kind;

    public OverlayInstruction(String kind, int duration) {
        super(false, duration);
        this.kind = kind;
    }

    @Override public String toString() { return "Overlay[" + kind + ", " + totalTicks + "]"; }
}
