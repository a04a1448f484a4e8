package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.DrinkDispenserBlock;
import dev.garbetra.coasterfins.item.DrinkCupItem;
import dev.garbetra.coasterfins.logic.DrinkType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client->server: fill the cup held in {@code hand} with a drink at the dispenser at {@code pos}.
 */
public record FillCupPayload(BlockPos pos, int hand, String drink, int fill) implements CustomPacketPayload {

    public static final Type<FillCupPayload> TYPE =
            new Type<>(CoasterFins.id("fill_cup"));

    public static final StreamCodec<FriendlyByteBuf, FillCupPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                BlockPos.STREAM_CODEC.encode(buf, p.pos());
                ByteBufCodecs.VAR_INT.encode(buf, p.hand());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.drink());
                ByteBufCodecs.VAR_INT.encode(buf, p.fill());
            }, buf -> new FillCupPayload(
                    BlockPos.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf)));

    @Override
    public Type<FillCupPayload> type() {
        return TYPE;
    }

    public static void handle(FillCupPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            // Server side only.
            if (level.isClientSide) {
                return;
            }
            BlockPos pos = payload.pos();
            // Revalidate: must be within reach of a dispenser, and the held stack must be a cup.
            if (player.position().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
                return;
            }
            if (!(level.getBlockState(pos).getBlock() instanceof DrinkDispenserBlock)) {
                return;
            }
            InteractionHand hand = payload.hand() == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack held = player.getItemInHand(hand);
            if (!(held.getItem() instanceof DrinkCupItem)) {
                return;
            }

            int fill = Math.max(0, Math.min(DrinkCupItem.MAX_FILL, payload.fill()));
            DrinkType drink = fill <= 0 ? null : DrinkType.byKey(payload.drink());
            if (drink == null) {
                fill = 0;
            }
            // Splitting a stack: the held cup is filled and the rest of the empty stack goes to the
            // inventory, so the pour's later syncs fill that same cup in place.
            if (held.getCount() > 1 && DrinkCupItem.isEmptyCup(held) && fill > 0) {
                ItemStack rest = held.split(held.getCount() - 1);
                DrinkCupItem.setContents(held, drink, fill);
                if (!player.getInventory().add(rest)) {
                    player.drop(rest, false);
                }
            } else {
                DrinkCupItem.setContents(held, drink, fill);
            }
        });
    }
}
