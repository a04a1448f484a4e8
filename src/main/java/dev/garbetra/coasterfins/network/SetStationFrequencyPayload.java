/*
 * Sends a station position, a channel, a slot and an item stack to the server. handle checks the
 * sender's distance and, when a StationBlockEntity is at the position, stores the stack through
 * setFrequency.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.StationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: set a frequency slot on a nearby station. */
public record SetStationFrequencyPayload(BlockPos pos, int channel, int slot,
                                         ItemStack stack) implements CustomPacketPayload {
    public static final Type<SetStationFrequencyPayload> TYPE = new Type<>(CoasterFins.id("set_station_frequency"));
    /**
     * This uses RegistryFriendlyByteBuf because the ItemStack codec needs registry access. The
     * optional codec lets an empty stack be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetStationFrequencyPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SetStationFrequencyPayload::pos,
                    ByteBufCodecs.VAR_INT, SetStationFrequencyPayload::channel,
                    ByteBufCodecs.VAR_INT, SetStationFrequencyPayload::slot,
                    ItemStack.OPTIONAL_STREAM_CODEC, SetStationFrequencyPayload::stack,
                    SetStationFrequencyPayload::new);

    @Override public Type<SetStationFrequencyPayload> type() { return TYPE; }

    public static void handle(SetStationFrequencyPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            if (level.isClientSide()) return;
            // The sender's block position must be under 32 blocks from the station; at 32 or more
            // the request is ignored.
            if (!player.blockPosition().closerThan(payload.pos(), 32)) return;
            // Any block entity other than a station at that position, or none at all, leaves the
            // world unchanged.
            if (level.getBlockEntity(payload.pos()) instanceof StationBlockEntity station) {
                // Channel, slot and stack are forwarded as received, so checking their ranges is
                // left to setFrequency.
                station.setFrequency(payload.channel(), payload.slot(), payload.stack());
            }
        });
    }
}
