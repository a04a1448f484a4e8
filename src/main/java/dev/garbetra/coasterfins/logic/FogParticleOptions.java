/*
 * Carries the per-spawn parameters of the mod's fog particle type. It provides two codecs: a map
 * codec for named-field serialization and a stream codec for network transfer. Both codecs rebuild
 * the record through its canonical constructor.
 */
package dev.garbetra.coasterfins.logic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.garbetra.coasterfins.registry.CFParticles;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Particle options carrying color, lifetime, size, gravity and alpha. */
public record FogParticleOptions(int color, int lifetime, float size, float gravity, float alpha)
	implements ParticleOptions {

	/**
	 * Every field uses fieldOf with no default, so decoding fails when any of the five keys is
	 * absent.
	 */
	public static final MapCodec<FogParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		Codec.INT.fieldOf("color").forGetter(FogParticleOptions::color),
		Codec.INT.fieldOf("lifetime").forGetter(FogParticleOptions::lifetime),
		Codec.FLOAT.fieldOf("size").forGetter(FogParticleOptions::size),
		Codec.FLOAT.fieldOf("gravity").forGetter(FogParticleOptions::gravity),
		Codec.FLOAT.fieldOf("alpha").forGetter(FogParticleOptions::alpha)
	).apply(instance, FogParticleOptions::new));

	/**
	 * The codec pairs must follow the constructor's parameter order. Lifetime is written as a
	 * VAR_INT, so small values take fewer bytes, while color always takes four bytes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, FogParticleOptions> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.INT,
			FogParticleOptions::color,
			ByteBufCodecs.VAR_INT,
			FogParticleOptions::lifetime,
			ByteBufCodecs.FLOAT,
			FogParticleOptions::size,
			ByteBufCodecs.FLOAT,
			FogParticleOptions::gravity,
			ByteBufCodecs.FLOAT,
			FogParticleOptions::alpha,
			FogParticleOptions::new
		);

	@Override
	public ParticleType<?> getType() {
		return CFParticles.FOG.get();
	}
}
