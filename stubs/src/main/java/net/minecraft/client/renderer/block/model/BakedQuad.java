// Stand-in for net.minecraft.client.renderer.block.model.BakedQuad (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Four vertices of STRIDE ints each: x, y, z (float bits), colour, u, v (float bits), light, normal. */
public class BakedQuad {
    public static final int STRIDE = 8;
    protected final int[] vertices;
    protected final int tintIndex;
    protected final Direction direction;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
    }

    public int[] getVertices() { return vertices; }
    public boolean isTinted() { return tintIndex != -1; }
    public int getTintIndex() { return tintIndex; }
    public Direction getDirection() { return direction; }
}
