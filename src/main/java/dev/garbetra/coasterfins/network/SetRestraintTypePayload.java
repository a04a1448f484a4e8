/*
 * Carries a hand flag and a numeric restraint type id. On receipt, handle finds the stack in the
 * chosen hand and, if it is a RestraintSelectorItem, stores the type given by
 * RestraintBarType.byId.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.logic.RestraintBarType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: set the restraint bar type on the held restraint selector. */
public record SetRestraintTypePayload(boolean mainHand, int typeId) implements CustomPacketPayload {
    public static final Type<SetRestraintTypePayload> TYPE = new Type<>(CoasterFins.id("set_restraint_type"));
    /**
     * The type id goes as a VarInt after the hand boolean, so small ids take a single byte.
     */
    public static final StreamCodec<FriendlyByteBuf, SetRestraintTypePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SetRestraintTypePayload::mainHand,
                    ByteBufCodecs.VAR_INT, SetRestraintTypePayload::typeId,
                    SetRestraintTypePayload::new);

    @Override public Type<SetRestraintTypePayload> type() { return TYPE; }

    public static void handle(SetRestraintTypePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // true means the main hand and false the off hand, matching the convention in
            // SetPainterColorsPayload.
            InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof RestraintSelectorItem) {
                // The raw id is turned into a RestraintBarType by byId before it is stored, so the
                // item never receives the bare integer.
                RestraintSelectorItem.setType(stack, RestraintBarType.byId(payload.typeId()));
            }
        });
    }
}
