// Stand-in for net.minecraft.client.particle.ParticleProvider (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    /** The particle for these options at (x,y,z) with velocity (xd,yd,zd), or null for none. */
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd);
}
