// Stand-in for net.createmod.ponder.api.registration.PonderPlugin (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

/** A mod's Ponder content; PonderIndex.addPlugin runs its registrations. */
public interface PonderPlugin {
    String getModId();

    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {}
}
