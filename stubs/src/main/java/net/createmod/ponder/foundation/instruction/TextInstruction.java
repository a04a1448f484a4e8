// Stand-in for net.createmod.ponder.foundation.instruction.TextInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.world.phys.Vec3;

/** A text box shown for its ticks (non-blocking); the scene's showText answers it as the builder of the box (shown nowhere here). */
public class TextInstruction extends TickingInstruction {
    public TextInstruction(int duration) { super(false, duration); }

    public TextInstruction text(String text) { return this; }
    public TextInstruction attachKeyFrame() { return this; }
    public TextInstruction colored(PonderPalette palette) { return this; }
    public TextInstruction placeNearTarget() { return this; }
    public TextInstruction pointAt(Vec3 at) { return this; }
}
