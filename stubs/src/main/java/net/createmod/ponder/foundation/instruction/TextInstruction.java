// Stand-in for net.createmod.ponder.foundation.instruction.TextInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

/** A text box shown for its ticks (non-blocking); the scene's showText answers it as the builder of the box. */
public class TextInstruction extends TickingInstruction {
    private final PonderScene scene;
    public String text, langKey;
    public PonderPalette palette = PonderPalette.WHITE;
    public Vec3 pointAt;
    public boolean keyframe, nearTarget;

    public TextInstruction(PonderScene scene, int duration) {
        super(false, duration);
        this.scene = scene;
    }

    /** The text gets the scene's next lang key (&lt;ns&gt;.ponder.&lt;scene&gt;.text_&lt;n&gt;), as Ponder's lang files key it. */
    public TextInstruction text(String text) {
        this.text = text;
        this.langKey = scene.registerText(text);
        return this;
    }

    public TextInstruction attachKeyFrame() { keyframe = true; return this; }
    public TextInstruction colored(PonderPalette palette) { this.palette = palette; return this; }
    public TextInstruction placeNearTarget() { nearTarget = true; return this; }
    public TextInstruction pointAt(Vec3 at) { pointAt = at; return this; }

    @Override protected void firstTick(PonderScene scene) { if (keyframe) scene.keyframeTimes.add(scene.currentTime); }
    @Override public String toString() { return "Text[" + totalTicks + ", " + langKey + "]"; }
}
