// Stand-in for net.neoforged.neoforge.network.PacketDistributor (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.network;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Loopback between the one server and the one client of this JVM: each payload is encoded with its registered
 * STREAM_CODEC, decoded from a fresh buffer and handed to the handler registered for that direction.
 */
public final class PacketDistributor {
    /** Stand-in hook: the server player whose client sends (the launcher's player). */
    public static Supplier<? extends ServerPlayer> serverPlayer = () -> null;
    /** Stand-in hook: the client's local player, null while no client exists (to-client handlers are then skipped). */
    public static Supplier<? extends Player> clientPlayer = () -> null;

    private PacketDistributor() {
    }

    /** Through the client's connection, as the game: none there (no player in a world) throws. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Objects.requireNonNull(Minecraft.getInstance().getConnection(), "connection");
        ServerPlayer sender = serverPlayer.get();
        if (sender == null) throw new IllegalStateException("No server to send " + payload.type().id() + " to");
        deliver(payload, true, sender, sender.level().registryAccess());
        for (CustomPacketPayload p : payloads) deliver(p, true, sender, sender.level().registryAccess());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToClient(player, payload);
        for (CustomPacketPayload p : payloads) deliverToClient(player, p);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    private static void deliverToClient(ServerPlayer target, CustomPacketPayload payload) {
        Player client = clientPlayer.get();
        boolean hasClient = client != null && client.getUUID().equals(target.getUUID());
        deliver(payload, false, hasClient ? client : null, target.level().registryAccess());
    }

    /** Encodes and decodes always (so a broken codec fails here); runs the handler when there is a receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, RegistryAccess access) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.registered().get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (toServer ? !reg.toServer() : !reg.toClient())
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        ByteBuf raw = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, access);
        StreamCodec codec = reg.codec();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
        if (raw.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + raw.readableBytes() + " bytes unread");
        if (receiver == null) return;
        reg.handler().handle(decoded, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
