// Stand-in for net.createmod.ponder.foundation.instruction.DisplayWorldSectionInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.Direction;

/** Shows a part of the scene's world (a section element) fading in over 15 ticks. */
public class DisplayWorldSectionInstruction extends FadeIntoSceneInstruction<WorldSectionElement> {
    public DisplayWorldSectionInstruction(int fadeInTicks, Direction fadeInFrom, Selection selection) {
        super(fadeInTicks, fadeInFrom, new WorldSectionElement(selection));
    }

    @Override protected Class<WorldSectionElement> getElementClass() { return WorldSectionElement.class; }
}
