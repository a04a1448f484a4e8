// Stand-in for net.minecraft.sounds.SoundSource (Minecraft): plain, written from the mod's calls.
package net.minecraft.sounds;

public enum SoundSource {
    WEATHER, BLOCKS, NEUTRAL, PLAYERS
}
