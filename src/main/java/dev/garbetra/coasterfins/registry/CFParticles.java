/*
 * Registers the particle types of the "coasterfins" namespace: three simple water particles that
 * carry no data, and a fog particle carrying FogParticleOptions. The fog type supplies both a map
 * codec and a network stream codec, so its options can be serialised and sent to clients.
 * register(modBus) must be called for the types to exist.
 */
package dev.garbetra.coasterfins.registry;

import com.mojang.serialization.MapCodec;

import dev.garbetra.coasterfins.logic.FogParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CFParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "coasterfins");

    /**
     * The true argument is the particle type's override-limiter flag; all four types in this class
     * pass it.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WATER_DROP =
            PARTICLES.register("water_drop", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WATER_SPRAY =
            PARTICLES.register("water_spray", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WATER_FLOW =
            PARTICLES.register("water_flow", () -> new SimpleParticleType(true));
    /**
     * ParticleType is abstract, so an anonymous subclass supplies the two codecs for the fog
     * options.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<FogParticleOptions>> FOG =
            PARTICLES.register("fog", () -> new ParticleType<FogParticleOptions>(true) {
                @Override public MapCodec<FogParticleOptions> codec() {
                    // The map codec is used wherever the options are read or written in serialised
                    // form.
                    return FogParticleOptions.CODEC;
                }
                @Override public StreamCodec<? super RegistryFriendlyByteBuf, FogParticleOptions> streamCodec() {
                    // The stream codec encodes the options for network transfer, for example when
                    // a fog particle is sent to clients.
                    return FogParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Only static holders live here, so the class is never instantiated.
     */
    private CFParticles() {
    }

    /**
     * Call this once with the mod event bus before any particle holder is read.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
