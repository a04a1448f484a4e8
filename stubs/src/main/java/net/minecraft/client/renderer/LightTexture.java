// Stand-in for net.minecraft.client.renderer.LightTexture (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer;

/** Packed light: block light in bits 4-7, sky light in bits 20-23. */
public class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int block(int packed) { return packed >> 4 & 15; }
    public static int sky(int packed) { return packed >> 20 & 15; }
}
