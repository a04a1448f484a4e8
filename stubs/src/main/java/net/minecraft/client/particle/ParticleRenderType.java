// Stand-in for net.minecraft.client.particle.ParticleRenderType (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.particle;

/** How a particle is drawn (which sheet, blended or not); nothing is drawn in the stand-in. */
public final class ParticleRenderType {
    public static final ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType("PARTICLE_SHEET_OPAQUE");
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");

    private final String name;

    private ParticleRenderType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
