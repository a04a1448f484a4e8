// Stand-in for net.minecraft.core.particles.DustParticleOptions (Minecraft): plain, written from the mod's calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = Math.max(0.01F, Math.min(4.0F, scale)); }

    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
    @Override public String toString() { return "dust " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
