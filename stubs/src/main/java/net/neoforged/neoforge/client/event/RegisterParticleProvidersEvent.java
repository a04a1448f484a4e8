// Stand-in for net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Registers particle providers (by type) with the client's particle engine. */
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final ParticleEngine particleEngine;
    private final List<ParticleType<?>> registered = new ArrayList<>();

    public RegisterParticleProvidersEvent(ParticleEngine particleEngine) { this.particleEngine = particleEngine; }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        particleEngine.register(type, registration);
        registered.add(type);
    }

    /** Stand-in: the types registered through this event, in order. */
    public List<ParticleType<?>> registered() { return registered; }
}
