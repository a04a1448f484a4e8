// Stand-in for net.createmod.ponder.api.registration.PonderSceneRegistrationHelper (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;

/** Adds storyboards for a component (an item or block id); several under one id give it several scenes. */
public interface PonderSceneRegistrationHelper<T> {
    /** schematicPath names the scene's schematic (assets/&lt;modid&gt;/ponder/&lt;path&gt;.nbt). */
    void addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard);
}
