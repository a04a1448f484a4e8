// Stand-in for net.minecraft.sounds.SoundSource (Minecraft): plain, written from the mod's calls.
package net.minecraft.sounds;

import java.util.Locale;

public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
