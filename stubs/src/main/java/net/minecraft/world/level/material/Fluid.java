// Stand-in for net.minecraft.world.level.material.Fluid (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A fluid kind; its only tag is its own name (minecraft:water for water). Sources hold amount 8. */
public class Fluid {
    private final ResourceLocation tag;
    private final FluidState defaultState;

    public Fluid(ResourceLocation tag, int amount) {
        this.tag = tag;
        this.defaultState = new FluidState(this, amount);
    }

    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSame(Fluid other) { return other == this; }
    public boolean is(TagKey<Fluid> tagKey) { return tag != null && tag.equals(tagKey.location()); }
}
