// Stand-in for net.minecraft.client.particle.ParticleEngine (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Creates particles through the provider registered for their type, and ticks the live ones. */
public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /** Stand-in: the live particles, oldest first. */
    public final List<Particle> particles = new ArrayList<>();
    protected ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    /** The sprite set holds one sprite named after the type's id (the stand-in has no particle descriptions). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        register(type, registration.create(new StandInSpriteSet(List.of(new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES,
                id != null ? id : ResourceLocation.withDefaultNamespace("missingno"))))));
    }

    /** Creates the particle and adds it; null when no provider is registered for the type (or it made none). */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle p = makeParticle(options, x, y, z, xd, yd, zd);
        if (p != null) add(p);
        return p;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        ClientLevel in = level != null ? level : Minecraft.getInstance() == null ? null : Minecraft.getInstance().level;
        return provider == null || in == null ? null : provider.createParticle(options, in, x, y, z, xd, yd, zd);
    }

    public void add(Particle particle) { particles.add(particle); }

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    private record StandInSpriteSet(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(lifetime <= 0 ? 0 : Math.min(age * (sprites.size() - 1) / lifetime, sprites.size() - 1));
        }
        @Override public TextureAtlasSprite get(RandomSource random) { return sprites.get(random.nextInt(sprites.size())); }
    }
}
