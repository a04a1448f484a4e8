/*
 * Carries a hand flag and three int colours. On receipt, handle picks the main or off hand from
 * the flag and, if the stack there is a CartPainterItem, stores the three colours on it through
 * CartPainterItem.setColors.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.item.CartPainterItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: store the three colours on the held cart painter. */
public record SetPainterColorsPayload(boolean mainHand, int primary, int secondary, int tertiary)
        implements CustomPacketPayload {
    public static final Type<SetPainterColorsPayload> TYPE = new Type<>(CoasterFins.id("set_painter_colors"));
    /**
     * The colours use the fixed-width INT codec, so each takes four bytes whatever its value, and
     * the hand flag takes one boolean.
     */
    public static final StreamCodec<FriendlyByteBuf, SetPainterColorsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SetPainterColorsPayload::mainHand,
                    ByteBufCodecs.INT, SetPainterColorsPayload::primary,
                    ByteBufCodecs.INT, SetPainterColorsPayload::secondary,
                    ByteBufCodecs.INT, SetPainterColorsPayload::tertiary,
                    SetPainterColorsPayload::new);

    @Override public Type<SetPainterColorsPayload> type() { return TYPE; }

    public static void handle(SetPainterColorsPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // A true flag selects MAIN_HAND and false selects OFF_HAND, so the sender must state
            // which hand holds the painter.
            InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            // If the stack in that hand is not a cart painter, for example because the player
            // switched items before the packet arrived, nothing is written.
            if (stack.getItem() instanceof CartPainterItem) {
                CartPainterItem.setColors(stack, payload.primary(), payload.secondary(), payload.tertiary());
            }
        });
    }
}
