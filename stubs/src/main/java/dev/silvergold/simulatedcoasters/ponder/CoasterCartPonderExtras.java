// Stand-in for dev.silvergold.simulatedcoasters.ponder.CoasterCartPonderExtras (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import dev.silvergold.simulatedcoasters.ponder.elements.CoasterCartExtrasElement;
import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.minecraft.core.Direction;

/** Ponder helper of the add-on: fades an element of coupled carts into the scene (15 ticks). */
public final class CoasterCartPonderExtras {
    private CoasterCartPonderExtras() {}

    public static void show(CreateSceneBuilder scene, CoasterCartExtrasElement element, Direction fadeInFrom) {
        scene.addInstruction(new FadeIntoSceneInstruction<>(15, fadeInFrom, element) {
            @Override protected Class<CoasterCartExtrasElement> getElementClass() { return CoasterCartExtrasElement.class; }
        });
    }
}
