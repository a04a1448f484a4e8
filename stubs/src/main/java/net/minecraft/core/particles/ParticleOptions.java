// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft): plain, written from the mod's calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
