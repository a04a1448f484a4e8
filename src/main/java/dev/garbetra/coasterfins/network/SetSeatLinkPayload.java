/*
 * Sends a seat position, a min and max range and two item stacks to the server. handle checks that
 * the level is server-side and that the sender is within 32 blocks. It then resolves the seat and
 * passes all four values to setLinkConfig.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.CoasterSeatBlock;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: update a seat's link config. ItemStack fields use the optional codec, so they may be empty. */
public record SetSeatLinkPayload(BlockPos pos, int minRange, int maxRange,
                                 ItemStack first, ItemStack second) implements CustomPacketPayload {
    public static final Type<SetSeatLinkPayload> TYPE = new Type<>(CoasterFins.id("set_seat_link"));
    /**
     * A RegistryFriendlyByteBuf is required because ItemStack stream codecs need registry access
     * to encode items. OPTIONAL_STREAM_CODEC also accepts empty stacks, which the plain ItemStack
     * codec rejects.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetSeatLinkPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SetSeatLinkPayload::pos,
                    ByteBufCodecs.VAR_INT, SetSeatLinkPayload::minRange,
                    ByteBufCodecs.VAR_INT, SetSeatLinkPayload::maxRange,
                    ItemStack.OPTIONAL_STREAM_CODEC, SetSeatLinkPayload::first,
                    ItemStack.OPTIONAL_STREAM_CODEC, SetSeatLinkPayload::second,
                    SetSeatLinkPayload::new);

    @Override public Type<SetSeatLinkPayload> type() { return TYPE; }

    public static void handle(SetSeatLinkPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            if (level.isClientSide()) return;
            // closerThan compares squared distance strictly, so the player's block position must
            // be under 32 blocks from the seat. A seat 31 blocks straight ahead passes, while one
            // at exactly 32 is ignored.
            if (!player.blockPosition().closerThan(payload.pos(), 32)) return;
            CoasterSeatBlockEntity seat = CoasterSeatBlock.resolveSeat(level, payload.pos());
            // A position that resolves to no seat ends the handler without any change.
            if (seat == null) return;
            // The ranges and stacks go through unchanged, so any ordering of min and max or
            // handling of empty stacks is up to setLinkConfig.
            seat.setLinkConfig(payload.minRange(), payload.maxRange(), payload.first(), payload.second());
        });
    }
}
