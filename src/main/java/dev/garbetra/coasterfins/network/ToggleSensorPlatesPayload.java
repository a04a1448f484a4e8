/*
 * Sends a sensor position and an enabled flag to the server. handle checks that the sender is
 * within 32 blocks and, if a CoasterSensorBlockEntity is at that position, sets whether its
 * pressure plates are enabled.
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
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: enable or disable a nearby sensor's pressure plates. */
public record ToggleSensorPlatesPayload(BlockPos pos, boolean enabled) implements CustomPacketPayload {
    public static final Type<ToggleSensorPlatesPayload> TYPE = new Type<>(CoasterFins.id("toggle_sensor_plates"));
    public static final StreamCodec<FriendlyByteBuf, ToggleSensorPlatesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ToggleSensorPlatesPayload::pos,
                    ByteBufCodecs.BOOL, ToggleSensorPlatesPayload::enabled,
                    ToggleSensorPlatesPayload::new);

    @Override public Type<ToggleSensorPlatesPayload> type() { return TYPE; }

    public static void handle(ToggleSensorPlatesPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            if (level.isClientSide()) return;
            // Squared distance is compared strictly, so a sensor exactly 32 blocks from the
            // player's block position is out of reach.
            if (!player.blockPosition().closerThan(payload.pos(), 32)) return;
            // The flag is applied only when the block entity there is a sensor. A missing or
            // different block entity ignores the packet.
            if (level.getBlockEntity(payload.pos()) instanceof CoasterSensorBlockEntity sensor) {
                sensor.setPlatesEnabled(payload.enabled());
            }
        });
    }
}
