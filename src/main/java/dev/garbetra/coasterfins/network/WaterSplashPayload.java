/*
 * Carries ten floats from the server to clients: a position, two further vectors and an intensity,
 * describing a water splash. On the client they are handed to ClientCalls.spawnSplash on the game
 * thread.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.CoasterFins;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WaterSplashPayload(float x, float y, float z,
								 float fx, float fy, float fz,
								 float ux, float uy, float uz,
								 float intensity) implements CustomPacketPayload {

	public static final Type<WaterSplashPayload> TYPE =
		new Type<>(CoasterFins.id("water_splash"));

	/**
	 * Written and read by hand in field order, and the reader depends on Java evaluating
	 * constructor arguments left to right. Adding, removing or reordering a field means changing
	 * the ten writes and the ten reads together.
	 */
	public static final StreamCodec<FriendlyByteBuf, WaterSplashPayload> STREAM_CODEC =
		StreamCodec.of((buf, p) -> {
			buf.writeFloat(p.x());
			buf.writeFloat(p.y());
			buf.writeFloat(p.z());
			buf.writeFloat(p.fx());
			buf.writeFloat(p.fy());
			buf.writeFloat(p.fz());
			buf.writeFloat(p.ux());
			buf.writeFloat(p.uy());
			buf.writeFloat(p.uz());
			buf.writeFloat(p.intensity());
		}, buf -> new WaterSplashPayload(
			buf.readFloat(), buf.readFloat(), buf.readFloat(),
			buf.readFloat(), buf.readFloat(), buf.readFloat(),
			buf.readFloat(), buf.readFloat(), buf.readFloat(),
			buf.readFloat()
		));

	@Override
	public Type<WaterSplashPayload> type() {
		return TYPE;
	}

	public static void handle(WaterSplashPayload payload, IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			// When this runs on a logical server the payload has no effect.
			if (ctx.player().level().isClientSide)
				ClientCalls.spawnSplash(payload);
		});
	}
}
