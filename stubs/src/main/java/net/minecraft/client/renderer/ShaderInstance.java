// Stand-in for net.minecraft.client.renderer.ShaderInstance (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer;

/** A named shader program; nothing is compiled. */
public class ShaderInstance {
    public ShaderInstance(String name) {}
}
