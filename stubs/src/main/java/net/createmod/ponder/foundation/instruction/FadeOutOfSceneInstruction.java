// Stand-in for net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Fades a linked element out toward fadeOutTo, then hides it and takes it out of the scene. Non-blocking. */
public class FadeOutOfSceneInstruction<T extends AnimatedSceneElementBase> extends TickingInstruction {
    private final Direction fadeOutTo;
    private final ElementLink<T> link;
    private T element;

    public FadeOutOfSceneInstruction(int fadeOutTicks, Direction fadeOutTo, ElementLink<T> link) {
        super(false, fadeOutTicks);
        this.fadeOutTo = fadeOutTo;
        this.link = link;
    }

    @Override protected void firstTick(PonderScene scene) {
        element = scene.resolve(link);
        if (element != null) element.setFadeVec(Vec3.atLowerCornerOf(fadeOutTo.getNormal()).scale(0.5));
    }

    @Override public void tick(PonderScene scene) {
        super.tick(scene);
        if (element == null) return;
        element.setFade(1 - progress());
        if (isComplete()) {
            element.setVisible(false);
            scene.removeElement(element);
        }
    }
}
