// Stand-in for net.minecraft.client.resources.sounds.TickableSoundInstance (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}
