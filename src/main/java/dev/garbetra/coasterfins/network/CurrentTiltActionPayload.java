/*
 * Lets a client ask the server to change or drop the tilt of a nearby sub-level. pitch and clear
 * build the two packet forms, and the codec sends the op, the sub-level UUID and the pitch. handle
 * runs on the server thread. It resolves the sub-level from the player's level and checks the
 * distance, then either clears the tilt or re-locks it at the new pitch.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client->server tilt input for a sub-level: set the pitch of an already locked tilt,
 * or clear the whole tilt state.
 * {@code op}: 0 = set pitch, 1 = clear.
 */
public record CurrentTiltActionPayload(byte op, UUID id, int pitch) implements CustomPacketPayload {

    /**
     * These are the op codes. Any other op value passes every check in handle and then does
     * nothing.
     */
    public static final byte PITCH = 0;
    public static final byte CLEAR = 1;

    public static final Type<CurrentTiltActionPayload> TYPE =
            new Type<>(CoasterFins.id("current_tilt_action"));

    public static final StreamCodec<FriendlyByteBuf, CurrentTiltActionPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeByte(p.op());
                buf.writeUUID(p.id());
                // The pitch goes as a full VarInt, not in the 45-degree byte steps the tilt sync
                // packet uses.
                buf.writeVarInt(p.pitch());
            }, buf -> new CurrentTiltActionPayload(buf.readByte(), buf.readUUID(), buf.readVarInt()));

    public static CurrentTiltActionPayload pitch(UUID id, int pitch) {
        return new CurrentTiltActionPayload(PITCH, id, pitch);
    }

    public static CurrentTiltActionPayload clear(UUID id) {
        return new CurrentTiltActionPayload(CLEAR, id, 0);
    }

    @Override
    public Type<CurrentTiltActionPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentTiltActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The request is dropped unless the sender is a ServerPlayer in a ServerLevel; sp is
            // needed later to show feedback for a clear.
            if (!(ctx.player() instanceof ServerPlayer sp)
                    || !(ctx.player().level() instanceof ServerLevel level)) {
                return;
            }
            SubLevelContainer container =
                    SubLevelContainer.getContainer(level);
            if (container == null) {
                return;
            }
            SubLevel found = container.getSubLevel(payload.id());
            // Unknown ids and removed sub-levels are ignored without any reply.
            if (!(found instanceof ServerSubLevel sub) || sub.isRemoved()) {
                return;
            }
            // Re-validate range against the CURRENT sub-level center (never trust it client-side).
            Vec3 c = SubLevelWater.worldCenter(sub);
            // The limit is 24 blocks, compared squared (576) so no square root is needed; a null
            // center also rejects the request.
            if (c == null || c.distanceToSqr(ctx.player().position()) > 24.0 * 24.0) {
                return;
            }
            if (payload.op() == CLEAR) {
                CurrentTilt.clear(sub);
                // Passing true shows the message over the hotbar instead of in chat.
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.tilt_off"),
                        true);
                return;
            }
            // A pitch change applies only to a tilt that is already locked; without a lock the
            // request is dropped rather than starting a new tilt.
            if (payload.op() == PITCH && CurrentTilt.isLocked(sub)) {
                CurrentTilt.lock(sub, payload.pitch());
            }
        });
    }
}
