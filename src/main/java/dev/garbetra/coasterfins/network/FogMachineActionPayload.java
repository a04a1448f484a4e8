/*
 * Carries a full fog machine configuration from a client to the block entity on the server. The
 * codec writes the position, the facing and effect indices, seven tuning values, the color and two
 * flags in a fixed order, and read takes them back in that same order. handle runs on the server
 * thread. It checks that the sender is within reach and that a FogMachineBlockEntity is at the
 * position, then converts the indices to a Direction and a FogEffect and passes everything to the
 * machine's apply in one call.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.FogMachineBlockEntity;
import dev.garbetra.coasterfins.logic.FogEffect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client->server request to (re)configure a fog machine's effect.
 */
public record FogMachineActionPayload(
        BlockPos pos, int facing, int effect,
        int amount, int lifetime, int spread, int speed, int size, int interval, int rise,
        int color, boolean invert, boolean sound) implements CustomPacketPayload {

    public static final Type<FogMachineActionPayload> TYPE =
            new Type<>(CoasterFins.id("fog_machine_action"));

    /**
     * Decoding relies on Java's left-to-right argument evaluation, so the constructor's argument
     * order must match this write order field for field.
     */
    public static final StreamCodec<FriendlyByteBuf, FogMachineActionPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                BlockPos.STREAM_CODEC.encode(buf, p.pos());
                // Facing and effect travel as plain indices, and handle turns them back into
                // objects.
                ByteBufCodecs.VAR_INT.encode(buf, p.facing());
                ByteBufCodecs.VAR_INT.encode(buf, p.effect());
                // VarInt takes one byte for values from 0 to 127 but five bytes for any negative
                // number.
                ByteBufCodecs.VAR_INT.encode(buf, p.amount());
                ByteBufCodecs.VAR_INT.encode(buf, p.lifetime());
                ByteBufCodecs.VAR_INT.encode(buf, p.spread());
                ByteBufCodecs.VAR_INT.encode(buf, p.speed());
                ByteBufCodecs.VAR_INT.encode(buf, p.size());
                ByteBufCodecs.VAR_INT.encode(buf, p.interval());
                ByteBufCodecs.VAR_INT.encode(buf, p.rise());
                // The color goes as a fixed four bytes whatever its value, where a VarInt would
                // need five bytes for any value with its top bits set.
                ByteBufCodecs.INT.encode(buf, p.color());
                buf.writeBoolean(p.invert());
                buf.writeBoolean(p.sound());
            }, buf -> new FogMachineActionPayload(
                    BlockPos.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    buf.readBoolean(),
                    buf.readBoolean()));

    @Override
    public Type<FogMachineActionPayload> type() {
        return TYPE;
    }

    public static void handle(FogMachineActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            // Only the server acts on this packet; a client-side level returns without doing
            // anything.
            if (level.isClientSide) {
                return;
            }
            BlockPos pos = payload.pos();
            // Enforce reach and re-verify the block entity server-side rather than trusting
            // the client's claim.
            if (player.position().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
                return;
            }
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // Any other block entity, or none at all, leaves the request ignored with no reply to
            // the client.
            if (blockEntity instanceof FogMachineBlockEntity machine) {
                // from3DDataValue reads the index in Minecraft's down, up, north, south, west,
                // east order.
                Direction facing = Direction.from3DDataValue(payload.facing());
                // Apart from facing and effect, the values reach apply exactly as received, with
                // no clamping in this handler.
                machine.apply(
                        FogEffect.byOrdinal(payload.effect()),
                        facing,
                        payload.amount(), payload.lifetime(),
                        payload.spread(), payload.speed(), payload.size(),
                        payload.interval(), payload.rise(),
                        payload.color(), payload.invert(), payload.sound());
            }
        });
    }
}
