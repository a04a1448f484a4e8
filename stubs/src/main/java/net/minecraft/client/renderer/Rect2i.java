// Stand-in for net.minecraft.client.renderer.Rect2i (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer;

/** A screen rectangle (the mod only names the type). */
public class Rect2i {
}
