// Stand-in for net.minecraft.sounds.SoundEvent (Minecraft): plain, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange; // NaN = variable range (16 blocks scaled by volume)

    private SoundEvent(ResourceLocation location, float fixedRange) { this.location = location; this.fixedRange = fixedRange; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation loc) { return new SoundEvent(loc, Float.NaN); }
    public static SoundEvent createFixedRangeEvent(ResourceLocation loc, float range) { return new SoundEvent(loc, range); }

    public ResourceLocation getLocation() { return location; }
    public ResourceLocation location() { return location; }
    public float getRange(float volume) { return Float.isNaN(fixedRange) ? (volume > 1.0F ? 16.0F * volume : 16.0F) : fixedRange; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
