// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each play payload's codec, handler and direction; PacketDistributor reads the records. */
public class PayloadRegistrar {
    /** Stand-in: one record per payload type, kept in registration order. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> handler, boolean toServer, boolean toClient, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();

    /**
     * Here the version is only copied onto each record; NeoForge compares it with the other side's
     * during connection negotiation.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /**
     * NeoForge's registrar also has playBidirectional, configuration-phase methods and
     * versioned/optional; this stub offers only these two play directions.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, true, false, version));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, false, true, version));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTERED.containsKey(id)) throw new IllegalStateException("Payload " + id + " is already registered");
        REGISTERED.put(id, registration);
        return this;
    }

    /** Stand-in: every registered payload by id. */
    public static Map<ResourceLocation, Registration<?>> registered() {
        return Collections.unmodifiableMap(REGISTERED);
    }
}
