/*
 * Carries a block position and an on/off flag from a client to the server to switch a coaster
 * sensor's sound. The codec writes the position and then the boolean. The handler applies the
 * change on the game thread, but only on the server, near the player, and when the target is a
 * sensor block entity.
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

public record ToggleSensorSoundPayload(BlockPos pos, boolean enabled) implements CustomPacketPayload {

	public static final Type<ToggleSensorSoundPayload> TYPE =
		new Type<>(CoasterFins.id("toggle_sensor_sound"));

	public static final StreamCodec<FriendlyByteBuf, ToggleSensorSoundPayload> STREAM_CODEC =
		StreamCodec.composite(
			BlockPos.STREAM_CODEC, ToggleSensorSoundPayload::pos,
			ByteBufCodecs.BOOL, ToggleSensorSoundPayload::enabled,
			ToggleSensorSoundPayload::new);

	@Override
	public Type<ToggleSensorSoundPayload> type() {
		return TYPE;
	}

	public static void handle(ToggleSensorSoundPayload payload, IPayloadContext ctx) {
		// enqueueWork defers the lambda to the main game thread, where reading and changing block
		// entities is allowed.
		ctx.enqueueWork(() -> {
			Player player = ctx.player();
			Level level = player.level();
			if (level.isClientSide) return;
			// closerThan is a strict test against the player's block position, so a sensor 32
			// blocks away or farther is ignored without any reply.
			if (!player.blockPosition().closerThan(payload.pos(), 32)) return;
			BlockEntity blockEntity = level.getBlockEntity(payload.pos());
			// If there is no block entity at the position, or it is some other kind, the world is
			// left unchanged.
			if (blockEntity instanceof CoasterSensorBlockEntity sensor)
				sensor.setSoundEnabled(payload.enabled());
		});
	}
}
