/*
 * Carries no data: receiving it is the whole request. On the server, handle uses
 * CladdingCarts.findAlongLook to find a seat block entity along the sender's view. It builds an
 * aim point four blocks ahead of the eyes. It then calls sitPlayer on ToutatisCartBlock or
 * BmInvertedCartBlock, depending on the block entity's type.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.BmInvertedCartBlock;
import dev.garbetra.coasterfins.block.BmInvertedCartBlockEntity;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.ToutatisCartBlock;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;
import dev.garbetra.coasterfins.logic.CladdingCarts;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: sit on the cart the player is looking at
 * (Toutatis carts and BM inverted carts).
 */
public record SitCladdingPayload() implements CustomPacketPayload {
    public static final Type<SitCladdingPayload> TYPE = new Type<>(CoasterFins.id("sit_cladding"));
    /**
     * The unit codec writes no bytes, and decoding always returns this one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, SitCladdingPayload> STREAM_CODEC =
            StreamCodec.unit(new SitCladdingPayload());

    @Override
    public Type<SitCladdingPayload> type() {
        return TYPE;
    }

    public static void handle(SitCladdingPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            // Stops on a client-side level or on a player that is not a ServerPlayer, since both
            // sitPlayer calls take a ServerPlayer.
            if (level.isClientSide() || !(player instanceof ServerPlayer sp)) {
                return;
            }
            CoasterSeatBlockEntity be = CladdingCarts.findAlongLook(level, player);
            if (be == null) {
                return;
            }
            // The aim point is the eye position plus the view vector scaled by four. With eyes at
            // (0, 65, 0) looking along +X, it is (4, 65, 0).
            Vec3 aim = sp.getEyePosition().add(sp.getViewVector(1.0F).scale(4.0));
            // Only these two cart types are seated; any other seat block entity found along the
            // look is ignored.
            if (be instanceof ToutatisCartBlockEntity) {
                // If the block entity reports no level, the player's own level is used in its
                // place.
                ToutatisCartBlock.sitPlayer(be.getBlockState(), be.getLevel() != null ? be.getLevel() : level,
                        be.getBlockPos(), sp, aim);
            } else if (be instanceof BmInvertedCartBlockEntity) {
                BmInvertedCartBlock.sitPlayer(be.getBlockState(), be.getLevel() != null ? be.getLevel() : level,
                        be.getBlockPos(), sp, aim);
            }
        });
    }
}
