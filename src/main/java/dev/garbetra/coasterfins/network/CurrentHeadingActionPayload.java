/*
 * Runs on the server when a client edits one cart's locked heading. It resolves the UUID in the
 * level's sub-level container and needs a live server sub-level within 24 blocks of the player. It
 * then either clears the lock and tells the player, or re-locks at the sent yaw. Any failed check
 * drops the request without a reply.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server edits to one cart's heading (see {@link CurrentHeading}). Op {@code YAW} sets the locked yaw,
 * {@code CLEAR} removes the lock. Validated server-side: sub-level exists and is near the player; the YAW op only
 * applies to an already-locked cart, so it never engages the lock by itself.
 */
public record CurrentHeadingActionPayload(byte op, UUID id, int yaw) implements CustomPacketPayload {
    /**
     * Ops are sent as one byte. Any other value passes every check and then changes nothing.
     */
    public static final byte YAW = 0;
    public static final byte CLEAR = 1;

    public static final Type<CurrentHeadingActionPayload> TYPE = new Type<>(CoasterFins.id("current_heading_action"));
    public static final StreamCodec<FriendlyByteBuf, CurrentHeadingActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeByte(p.op());
                        buf.writeUUID(p.id());
                        // Yaw is sent as a VarInt, so only whole numbers reach the server.
                        buf.writeVarInt(p.yaw());
                    },
                    buf -> new CurrentHeadingActionPayload(buf.readByte(), buf.readUUID(), buf.readVarInt()));

    public static CurrentHeadingActionPayload yaw(UUID id, int yaw) {
        return new CurrentHeadingActionPayload(YAW, id, yaw);
    }

    /**
     * CLEAR does not use the yaw slot, so it is sent as zero.
     */
    public static CurrentHeadingActionPayload clear(UUID id) {
        return new CurrentHeadingActionPayload(CLEAR, id, 0);
    }

    @Override
    public Type<CurrentHeadingActionPayload> type() {
        return TYPE;
    }

    public static void handle(CurrentHeadingActionPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The ServerPlayer type is needed for the message on CLEAR, and any other player type
            // ends handling.
            if (!(player instanceof ServerPlayer sp) || !(player.level() instanceof ServerLevel level)) {
                return;
            }
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                return;
            }
            SubLevel found = container.getSubLevel(pkt.id());
            if (!(found instanceof ServerSubLevel sub) || sub.isRemoved()) {
                return;
            }
            Vec3 c = SubLevelWater.worldCenter(sub);
            // This is the same 24-block gate as the buoyancy action. A squared distance above 576,
            // or no world centre, rejects the edit.
            if (c == null || c.distanceToSqr(player.position()) > 24.0 * 24.0) {
                return;
            }
            // CLEAR has no lock precondition and always sends the heading-off message, even when
            // the cart had no lock.
            if (pkt.op() == CLEAR) {
                CurrentHeading.clear(sub);
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.heading_off"), true);
            } else if (pkt.op() == YAW && CurrentHeading.isLocked(sub)) {
                CurrentHeading.lock(sub, pkt.yaw());
            }
        });
    }
}
