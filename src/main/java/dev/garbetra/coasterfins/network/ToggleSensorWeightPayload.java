/*
 * Sends a block position and a flag from a client to the server to turn a coaster sensor's weight
 * mode on or off. The codec writes the position and then the boolean. The handler queues the
 * change onto the game thread, checks that it is running server side with the player within range,
 * and acts only on a sensor block entity.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleSensorWeightPayload(BlockPos pos, boolean enabled) implements CustomPacketPayload {

	public static final Type<ToggleSensorWeightPayload> TYPE =
		new Type<>(CoasterFins.id("toggle_sensor_weight"));

	public static final StreamCodec<FriendlyByteBuf, ToggleSensorWeightPayload> STREAM_CODEC =
		StreamCodec.composite(
			BlockPos.STREAM_CODEC, ToggleSensorWeightPayload::pos,
			ByteBufCodecs.BOOL, ToggleSensorWeightPayload::enabled,
			ToggleSensorWeightPayload::new);

	@Override
	public Type<ToggleSensorWeightPayload> type() {
		return TYPE;
	}

	public static void handle(ToggleSensorWeightPayload payload, IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			Player player = ctx.player();
			Level level = player.level();
			// A payload handled on the client side is dropped, so the toggle only ever changes
			// server state.
			if (level.isClientSide) return;
			// Requests for sensors 32 or more blocks from the player's block position are
			// discarded.
			if (!player.blockPosition().closerThan(payload.pos(), 32)) return;
			BlockEntity blockEntity = level.getBlockEntity(payload.pos());
			// Any other block entity at the position, or none, leaves everything as it was.
			if (blockEntity instanceof CoasterSensorBlockEntity sensor)
				sensor.setWeightMode(payload.enabled());
		});
	}
}
