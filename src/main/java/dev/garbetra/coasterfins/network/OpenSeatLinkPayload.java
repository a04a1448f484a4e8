/*
 * Carries only a block position. On the server, handle resolves the seat at that position and
 * opens its link menu for the sender.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.CoasterSeatBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: open the seat's link menu for the sending player. */
public record OpenSeatLinkPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<OpenSeatLinkPayload> TYPE = new Type<>(CoasterFins.id("open_seat_link"));
    /**
     * A one-field composite, so the wire form is just the encoded BlockPos.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenSeatLinkPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, OpenSeatLinkPayload::pos, OpenSeatLinkPayload::new);

    @Override public Type<OpenSeatLinkPayload> type() { return TYPE; }

    public static void handle(OpenSeatLinkPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            // Stops on a client-side level or a player that is not a ServerPlayer, because
            // openLinkMenu is given the ServerPlayer.
            if (level.isClientSide || !(player instanceof ServerPlayer sp)) return;
            // The resolved seat is passed straight on, so any handling of a position with no seat
            // happens inside resolveSeat or openLinkMenu.
            CoasterSeatBlock.openLinkMenu(CoasterSeatBlock.resolveSeat(level, payload.pos()), sp);
        });
    }
}
