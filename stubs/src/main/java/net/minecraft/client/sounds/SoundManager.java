// Stand-in for net.minecraft.client.sounds.SoundManager (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) { soundEngine.play(sound); }
    public void tick(boolean paused) { soundEngine.tick(paused); }
    /** Stand-in: the engine, with what played and what plays now. */
    public SoundEngine getSoundEngine() { return soundEngine; }
}
