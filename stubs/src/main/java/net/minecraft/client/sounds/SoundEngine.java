// Stand-in for net.minecraft.client.sounds.SoundEngine (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Plays nothing audible: keeps the playing instances. A sound plays once PlaySoundEvent lets it through; tickable
 * ones tick each tick until they stop; other looping ones play until stopped; the rest end after one tick (no audio
 * length is known).
 */
public class SoundEngine {
    /** Stand-in: every sound that started playing, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        PlaySoundEvent event = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound));
        SoundInstance s = event.getSound();
        if (s == null || s instanceof TickableSoundInstance t && t.isStopped()) return;
        played.add(s);
        playing.add(s);
    }

    /** Stand-in: the sounds playing now. */
    public List<SoundInstance> playing() { return List.copyOf(playing); }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(s);
            } else if (!s.isLooping()) playing.remove(s);
        }
    }
}
