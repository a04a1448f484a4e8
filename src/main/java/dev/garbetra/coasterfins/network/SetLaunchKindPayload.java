/*
 * Sends launch settings for a position to the server. handle rebuilds a LaunchKindSwitch.Snapshot
 * from the string keys and primitives, then asks applySettings to apply it. Only when that call
 * reports success does it record the snapshot's kind on a LaunchCreatorItem in the main hand. The
 * wire layout matches OpenLaunchCreatorPayload field for field, so the same settings can travel
 * both ways.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.item.LaunchCreatorItem;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.LaunchKind;
import dev.garbetra.coasterfins.logic.LaunchKindSwitch;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: apply launch settings at a position and remember the kind on a held launch creator. */
public record SetLaunchKindPayload(BlockPos pos, String kindKey, int value, String modeKey,
                                   boolean sound, boolean particles, boolean animation, boolean delay) implements CustomPacketPayload {
    public static final Type<SetLaunchKindPayload> TYPE = new Type<>(CoasterFins.id("set_launch_kind"));
    /**
     * The encoder and decoder must agree on order: position, kind key, value, mode key, then the
     * sound, particles, animation and delay flags.
     */
    public static final StreamCodec<FriendlyByteBuf, SetLaunchKindPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                BlockPos.STREAM_CODEC.encode(buf, p.pos());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.kindKey());
                ByteBufCodecs.VAR_INT.encode(buf, p.value());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.modeKey());
                buf.writeBoolean(p.sound());
                buf.writeBoolean(p.particles());
                buf.writeBoolean(p.animation());
                buf.writeBoolean(p.delay());
            },
            buf -> new SetLaunchKindPayload(
                    BlockPos.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<SetLaunchKindPayload> type() {
        return TYPE;
    }

    public static void handle(SetLaunchKindPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            if (level.isClientSide()) return;
            // This reverses OpenLaunchCreatorPayload.from. LaunchKind.byKey and FinMode.byKey turn
            // the keys back into enums, and value becomes the snapshot's strength.
            LaunchKindSwitch.Snapshot snap = new LaunchKindSwitch.Snapshot(
                    LaunchKind.byKey(payload.kindKey()), payload.value(), FinMode.byKey(payload.modeKey()),
                    payload.sound(), payload.particles(), payload.animation(), payload.delay());
            // A player that is not a ServerPlayer does not stop the handler here; applySettings is
            // simply given null for the player in that case.
            ServerPlayer serverPlayer = player instanceof ServerPlayer sp ? sp : null;
            // A false result returns early, so the held item's stored kind changes only when the
            // settings were actually applied.
            if (!LaunchKindSwitch.applySettings(level, payload.pos(), snap, serverPlayer)) return;
            // Only the main hand is checked, so a launch creator held in the off hand keeps its
            // old kind.
            ItemStack held = player.getMainHandItem();
            if (held.getItem() instanceof LaunchCreatorItem) LaunchCreatorItem.setKind(held, snap.kind());
        });
    }
}
