// Stand-in for Ponder's outline, line and value-slot overlay instructions (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.core.Direction;

/**
 * An overlay shown for its ticks (non-blocking). kind: "outline" (target a Selection), "chase_aabb" (an AABB),
 * "line" / "big_line" (target the start Vec3, to the end), "scroll_input" (a BlockPos), "filter_slot" (a Vec3).
 */
public class OverlayInstruction extends TickingInstruction {
    public final String kind;
    public final PonderPalette palette;
    public final Object slot, target, to;
    public final Direction side;

    public OverlayInstruction(String kind, PonderPalette palette, Object slot, Object target, Object to, Direction side, int duration) {
        super(false, duration);
        this.kind = kind;
        this.palette = palette;
        this.slot = slot;
        this.target = target;
        this.to = to;
        this.side = side;
    }

    @Override public String toString() { return "Overlay[" + kind + ", " + totalTicks + "]"; }
}
