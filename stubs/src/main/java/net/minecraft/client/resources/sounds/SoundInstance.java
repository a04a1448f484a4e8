// Stand-in for net.minecraft.client.resources.sounds.SoundInstance (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
    boolean isLooping();
    double getX();

    enum Attenuation { NONE, LINEAR }
}
