/*
 * Sends one placement or removal edit for a support rivet on a cart sub-level from a client to the
 * server, and always answers with the cart's current state. The record holds the cart id, whether
 * a rivet is placed, an offset, a face ordinal and a rotation. The handler runs on the main thread
 * and resolves the cart for the player. It then applies the edit through CartSupportRivets, shows
 * a message for a failed placement, and replies with a snapshot in an OpenCartSupportRivetPayload.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.CartSupportRivets;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** One server-resolved edit: fresh state in, authoritative state straight back. */
public record CartSupportRivetActionPayload(UUID cartId, boolean placed,
        double ox, double oy, double oz, int face, int rotation)
        implements CustomPacketPayload {

    public static final Type<CartSupportRivetActionPayload> TYPE =
            new Type<>(CoasterFins.id("cart_support_rivet_action"));

    /**
     * The wire order is UUID, placed flag, the three offset doubles, then face and rotation as
     * var-ints. The decoder reads them in exactly this order.
     */
    public static final StreamCodec<FriendlyByteBuf, CartSupportRivetActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUUID(p.cartId());
                        buf.writeBoolean(p.placed());
                        buf.writeDouble(p.ox());
                        buf.writeDouble(p.oy());
                        buf.writeDouble(p.oz());
                        // The face travels as its enum ordinal and is turned back with
                        // faceFromOrdinal. The reply also sends the ordinal, so both ends rely on
                        // the same enum order.
                        buf.writeVarInt(p.face());
                        buf.writeVarInt(p.rotation());
                    },
                    buf -> new CartSupportRivetActionPayload(
                            buf.readUUID(), buf.readBoolean(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<CartSupportRivetActionPayload> type() { return TYPE; }

    public static void handle(final CartSupportRivetActionPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a server player in a server level continues, and the pattern variables give
            // both of them their server types.
            if (!(ctx.player() instanceof final ServerPlayer player)
                    || !(player.level() instanceof final ServerLevel level)) return;

            final ServerSubLevel cart = CartSupportRivets.requireCart(level, payload.cartId(), player);
            // When requireCart returns null, the handler stops and sends no reply.
            if (cart == null) return;

            final boolean ok = CartSupportRivets.apply(level, player, cart, payload.placed(),
                    payload.ox(), payload.oy(), payload.oz(),
                    CartSupportRivets.faceFromOrdinal(payload.face()), payload.rotation());

            // Only a failed placement shows a message, which appears above the hotbar. A failed
            // removal stays silent, and the returned snapshot alone shows the outcome.
            if (!ok && payload.placed()) {
                player.displayClientMessage(
                        Component.translatable("message.coasterfins.cart_support.failed"), true);
            }

            // Always send the current state back, also after a failed edit.
            final CartSupportRivets.Snapshot snap = CartSupportRivets.snapshot(level, cart);
            // The reply carries the snapshot's placed flag, offset, face ordinal and rotation, so
            // the client's view is replaced by the server's state whether or not the edit
            // succeeded.
            PacketDistributor.sendToPlayer(player, new OpenCartSupportRivetPayload(
                    cart.getUniqueId(), snap.placed(), snap.ox(), snap.oy(), snap.oz(),
                    snap.face().ordinal(), snap.rotation()));
        });
    }
}
