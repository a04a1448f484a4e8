// Stand-in for net.minecraft.sounds.SoundEvent (Minecraft): plain, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Stores a location only, without Minecraft's optional fixed range.
 */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation loc) { return new SoundEvent(loc); }

    public ResourceLocation getLocation() { return location; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
