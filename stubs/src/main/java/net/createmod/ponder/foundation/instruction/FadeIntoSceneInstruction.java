// Stand-in for net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Adds its element to the scene and fades it in, moving along fadeInFrom (DOWN = from above). Non-blocking. */
public abstract class FadeIntoSceneInstruction<T extends AnimatedSceneElementBase> extends TickingInstruction {
    protected final Direction fadeInFrom;
    protected final T element;

    public FadeIntoSceneInstruction(int fadeInTicks, Direction fadeInFrom, T element) {
        super(false, fadeInTicks);
        this.fadeInFrom = fadeInFrom;
        this.element = element;
    }

    protected abstract Class<T> getElementClass();

    /** Links the element to the scene (while it is built) so later instructions can reach it. */
    public ElementLink<T> createLink(PonderScene scene) {
        ElementLink<T> link = new ElementLink<>(getElementClass());
        scene.linkElement(element, link);
        return link;
    }

    @Override public void reset(PonderScene scene) {
        super.reset(scene);
        element.reset(scene);
    }

    @Override protected void firstTick(PonderScene scene) {
        scene.addElement(element);
        element.setVisible(true);
        element.setFade(0);
        element.setFadeVec(Vec3.atLowerCornerOf(fadeInFrom.getOpposite().getNormal()).scale(0.5));
    }

    @Override public void tick(PonderScene scene) {
        super.tick(scene);
        element.setFade(progress());
        if (isComplete()) element.setFadeVec(Vec3.ZERO);
    }
}
