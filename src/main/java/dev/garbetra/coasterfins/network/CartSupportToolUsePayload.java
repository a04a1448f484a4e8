/*
 * Runs on the server when a client asks to use the held cart support tool on a cart. The handler
 * checks the player and that the main hand holds the tool, and it needs
 * CartSupportRivets.requireCart to resolve the cart id. It then acts on the mode. COPY stores the
 * cart's rivet snapshot on the held stack, PASTE replays the stack's stored preset through
 * CartSupportRivets.apply, and any other mode sends the current placement back to the client. Copy
 * and paste report their outcome as action-bar messages, and success also plays a click sound.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.item.CartSupportToolItem;
import dev.garbetra.coasterfins.logic.CartSupportRivets;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Use of a held {@link CartSupportToolItem} on a cart: {@code OPEN} (send the current placement back in an
 * {@link OpenCartSupportRivetPayload}), {@code COPY} (snapshot placement to the item) or {@code PASTE} (replay the
 * item's snapshot).
 */
public record CartSupportToolUsePayload(UUID cartId, int mode) implements CustomPacketPayload {

    /**
     * Modes travel as a VarInt. handle treats only COPY and PASTE specially, so any other value,
     * including one outside 0 to 2, acts as OPEN.
     */
    public static final int OPEN = 0;
    public static final int COPY = 1;
    public static final int PASTE = 2;

    public static final Type<CartSupportToolUsePayload> TYPE =
            new Type<>(CoasterFins.id("cart_support_tool_use"));
    /**
     * The writer sends the cart UUID and then the mode as a VarInt, and the reader takes them back
     * in that order, so both sides must change together.
     */
    public static final StreamCodec<FriendlyByteBuf, CartSupportToolUsePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUUID(pkt.cartId());
                        buf.writeVarInt(pkt.mode());
                    },
                    buf -> new CartSupportToolUsePayload(buf.readUUID(), buf.readVarInt()));

    @Override
    public Type<CartSupportToolUsePayload> type() {
        return TYPE;
    }

    public static void handle(CartSupportToolUsePayload pkt, IPayloadContext ctx) {
        // The work is queued so it runs on the server thread, where the level, the player's
        // inventory and the cart can be touched.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
                return;
            }
            ItemStack held = player.getMainHandItem();
            // Only the main hand counts, and a tool in the off hand is ignored, because COPY and
            // PASTE read and write this exact stack.
            if (!(held.getItem() instanceof CartSupportToolItem)) {
                return;
            }
            // A null result from requireCart ends handling here and sends no reply from this
            // handler.
            ServerSubLevel cart = CartSupportRivets.requireCart(level, pkt.cartId(), player);
            if (cart == null) {
                return;
            }
            int mode = pkt.mode();
            if (mode == COPY) {
                copy(level, player, cart, held);
            } else if (mode == PASTE) {
                paste(level, player, cart, held);
            } else {
                open(player, cart);
            }
        });
    }

    /**
     * Copies only when a rivet is placed. Otherwise the stack is left unchanged and the player
     * sees the no-rivet message.
     */
    private static void copy(ServerLevel level, ServerPlayer player, ServerSubLevel cart, ItemStack held) {
        CartSupportRivets.Snapshot snap = CartSupportRivets.snapshot(level, cart);
        if (!snap.placed()) {
            player.displayClientMessage(Component.translatable("message.coasterfins.cart_support.no_rivet"), true);
            return;
        }
        CartSupportToolItem.writePreset(held, snap);
        // Pushes the changed stack to the client so the stored preset shows at once, without
        // waiting for a later inventory sync.
        player.containerMenu.broadcastChanges();
        player.displayClientMessage(Component.translatable("message.coasterfins.cart_support.copied"), true);
        level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS, 0.4f, 0.8f);
    }

    /**
     * Needs a preset written earlier by COPY. When the stack carries none, readPreset gives null
     * and the paste stops with a message.
     */
    private static void paste(ServerLevel level, ServerPlayer player, ServerSubLevel cart, ItemStack held) {
        CartSupportRivets.Snapshot preset = CartSupportToolItem.readPreset(held);
        if (preset == null) {
            player.displayClientMessage(Component.translatable("message.coasterfins.cart_support.no_preset"), true);
            return;
        }
        // Replays the stored offset, face and rotation through apply, and a false result ends with
        // the failed message. Only success plays the click, at pitch 1.1 against the copy click's
        // 0.8, so the two can be told apart.
        boolean ok = CartSupportRivets.apply(level, player, cart, true,
                preset.ox(), preset.oy(), preset.oz(), preset.face(), preset.rotation());
        if (!ok) {
            player.displayClientMessage(Component.translatable("message.coasterfins.cart_support.failed"), true);
            return;
        }
        player.displayClientMessage(Component.translatable("message.coasterfins.cart_support.pasted"), true);
        level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS, 0.4f, 1.1f);
    }

    /**
     * Sends the cart's current snapshot with the face reduced to its ordinal, so the client can
     * open on the present state even when no rivet is placed.
     */
    private static void open(ServerPlayer player, ServerSubLevel cart) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        CartSupportRivets.Snapshot snap = CartSupportRivets.snapshot(level, cart);
        PacketDistributor.sendToPlayer(player, new OpenCartSupportRivetPayload(
                cart.getUniqueId(), snap.placed(), snap.ox(), snap.oy(), snap.oz(), snap.face().ordinal(), snap.rotation()));
    }
}
