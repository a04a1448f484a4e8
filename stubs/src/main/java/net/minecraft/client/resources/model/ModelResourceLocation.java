// Stand-in for net.minecraft.client.resources.model.ModelResourceLocation (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** A model's key: the model (or block/item) id and a variant ("standalone", "inventory", "facing=north", ...). */
public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String STANDALONE_VARIANT = "standalone";

    public static ModelResourceLocation standalone(ResourceLocation id) { return new ModelResourceLocation(id, STANDALONE_VARIANT); }

    @Override public String toString() { return id + "#" + variant; }
}
