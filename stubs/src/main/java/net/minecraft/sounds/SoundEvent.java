// Stand-in for net.minecraft.sounds.SoundEvent (Minecraft): plain, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange; // NaN = variable range (16 blocks scaled by volume)

    private SoundEvent(ResourceLocation location, float fixedRange) { this.location = location; this.fixedRange = fixedRange; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation loc) { return new SoundEvent(loc, Float.NaN); }

    public ResourceLocation getLocation() { return location; }
    public ResourceLocation location() { return location; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
