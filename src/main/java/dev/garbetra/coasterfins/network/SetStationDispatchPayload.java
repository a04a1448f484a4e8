/*
 * Sends a station position and four dispatch settings to the server: an enabled flag, a threshold,
 * a delay in seconds and a cooldown in seconds. handle checks the sender's distance, then passes
 * the values to StationBlockEntity.setDispatch if a station block entity sits at that position.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.StationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: update a nearby station's dispatch settings. */
public record SetStationDispatchPayload(BlockPos pos, boolean enabled, int threshold,
                                        int delaySeconds, int cooldownSeconds) implements CustomPacketPayload {
    public static final Type<SetStationDispatchPayload> TYPE = new Type<>(CoasterFins.id("set_station_dispatch"));
    /**
     * Wire order: position, enabled flag, then threshold, delay and cooldown as VarInts. Each of
     * these costs one byte while under 128.
     */
    public static final StreamCodec<FriendlyByteBuf, SetStationDispatchPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SetStationDispatchPayload::pos,
                    ByteBufCodecs.BOOL, SetStationDispatchPayload::enabled,
                    ByteBufCodecs.VAR_INT, SetStationDispatchPayload::threshold,
                    ByteBufCodecs.VAR_INT, SetStationDispatchPayload::delaySeconds,
                    ByteBufCodecs.VAR_INT, SetStationDispatchPayload::cooldownSeconds,
                    SetStationDispatchPayload::new);

    @Override public Type<SetStationDispatchPayload> type() { return TYPE; }

    public static void handle(SetStationDispatchPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            if (level.isClientSide()) return;
            // The sender's block position must be strictly less than 32 blocks from the station,
            // or the packet is dropped.
            if (!player.blockPosition().closerThan(payload.pos(), 32)) return;
            // The pattern match lets the update through only when the block entity at the position
            // is a station. A missing or different block entity is ignored.
            if (level.getBlockEntity(payload.pos()) instanceof StationBlockEntity station) {
                // The values are forwarded as received, and any limits on them are applied only
                // inside setDispatch.
                station.setDispatch(payload.enabled(), payload.threshold(),
                        payload.delaySeconds(), payload.cooldownSeconds());
            }
        });
    }
}
