// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named sprite of an atlas; with no real atlas it covers the whole (0..1) texture. */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) { this.name = name; }

    public float getU0() { return 0f; }
    public float getU1() { return 1f; }
    public float getV0() { return 0f; }
    public float getV1() { return 1f; }
    @Override public String toString() { return "TextureAtlasSprite[" + name + "]"; }
}
