// Stand-in for net.minecraft.world.level.material.Fluids (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(null, 0);
    /** Still (source) water. */
    public static final Fluid WATER = new Fluid(ResourceLocation.fromNamespaceAndPath("minecraft", "water"), 8);
}
