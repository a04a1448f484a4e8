/*
 * Tells a client to open the rivet screen for a cart. The server fills in the cart UUID, a placed
 * flag, a double offset, a face and a rotation, and the codec sends them in that order. handle
 * passes them unchanged to ClientCalls on the client's main thread.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.CoasterFins;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client: opens the cart support rivet screen for the given cart and
 * attach point.
 */
public record OpenCartSupportRivetPayload(UUID cartId, boolean placed, double ox, double oy, double oz,
        int face, int rotation) implements CustomPacketPayload {

    public static final Type<OpenCartSupportRivetPayload> TYPE =
            new Type<>(CoasterFins.id("open_cart_support_rivet"));

    /**
     * read must consume the fields in exactly the order they were written, which works because
     * Java evaluates constructor arguments left to right.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenCartSupportRivetPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeUUID(p.cartId());
                buf.writeBoolean(p.placed());
                // The offsets keep full double precision, while face and rotation go as VarInts.
                buf.writeDouble(p.ox());
                buf.writeDouble(p.oy());
                buf.writeDouble(p.oz());
                buf.writeVarInt(p.face());
                buf.writeVarInt(p.rotation());
            }, buf -> new OpenCartSupportRivetPayload(
                    buf.readUUID(), buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<OpenCartSupportRivetPayload> type() {
        return TYPE;
    }

    public static void handle(OpenCartSupportRivetPayload payload, IPayloadContext ctx) {
        // enqueueWork moves the screen opening off the network thread onto the client's main
        // thread.
        ctx.enqueueWork(() -> ClientCalls.openCartSupportRivet(
                payload.cartId(), payload.placed(), payload.ox(), payload.oy(), payload.oz(),
                payload.face(), payload.rotation()));
    }
}
