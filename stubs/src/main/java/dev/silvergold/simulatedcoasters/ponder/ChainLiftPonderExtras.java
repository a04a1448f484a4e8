// Stand-in for dev.silvergold.simulatedcoasters.ponder.ChainLiftPonderExtras (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import dev.silvergold.simulatedcoasters.ponder.elements.ChainLiftExtrasElement;
import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.minecraft.core.Direction;

/** Ponder helper of the add-on: fades a chain lift element into the scene (15 ticks). */
public final class ChainLiftPonderExtras {
    private ChainLiftPonderExtras() {}

    public static void show(CreateSceneBuilder scene, ChainLiftExtrasElement element, Direction fadeInFrom) {
        scene.addInstruction(new FadeIntoSceneInstruction<>(15, fadeInFrom, element) {
            @Override protected Class<ChainLiftExtrasElement> getElementClass() { return ChainLiftExtrasElement.class; }
        });
    }
}
