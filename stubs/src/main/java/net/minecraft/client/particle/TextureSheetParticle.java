// Stand-in for net.minecraft.client.particle.TextureSheetParticle (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A quad particle drawn with one sprite of the particle atlas. */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }
    /** The sprite for this point of its life (a set's frames spread over the lifetime). */
    public void setSpriteFromAge(SpriteSet sprites) { if (!removed) setSprite(sprites.get(age, lifetime)); }

    @Override protected float getU0() { return sprite.getU0(); }
    @Override protected float getU1() { return sprite.getU1(); }
    @Override protected float getV0() { return sprite.getV0(); }
    @Override protected float getV1() { return sprite.getV1(); }
}
