/*
 * Sends a strength value and sound and particle toggles for a hydraulic launch behaviour from a
 * client to the server, which sets them on the block at the given position. The codec writes
 * position, var-int value, sound and particles, and the decoder reads them in that order. The
 * handler queues its work on the main thread. It applies the update only on the server, for a
 * nearby position the player may interact with, and for a behaviour that exists and has a span.
 */
package dev.garbetra.coasterfins.network;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Update the world side of {@link dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour}. */
public record AdjustHydraulicLaunchPayload(BlockPos pos, int value, boolean sound, boolean particles)
        implements CustomPacketPayload {

    public static final Type<AdjustHydraulicLaunchPayload> TYPE =
            new Type<>(CoasterFins.id("adjust_hydraulic_launch"));

    /**
     * The decoder's argument order must mirror the encoder's writes, or the two booleans and the
     * value would be read into the wrong fields.
     */
    public static final StreamCodec<FriendlyByteBuf, AdjustHydraulicLaunchPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.pos());
                        ByteBufCodecs.VAR_INT.encode(buf, p.value());
                        buf.writeBoolean(p.sound());
                        buf.writeBoolean(p.particles());
                    },
                    buf -> new AdjustHydraulicLaunchPayload(
                            BlockPos.STREAM_CODEC.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<AdjustHydraulicLaunchPayload> type() { return TYPE; }

    public static void handle(final AdjustHydraulicLaunchPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            final Player player = ctx.player();
            final Level level = player.level();
            // The update is applied only on the server, and a client-side run returns at once.
            if (level.isClientSide) return;
            // The check is strict, so a block exactly 32 blocks from the player's block position
            // is already too far. mayInteract can refuse a position even within range.
            if (!player.blockPosition().closerThan(payload.pos(), 32) || !level.mayInteract(player, payload.pos())) return;

            final HydraulicLaunchBehaviour control = BlockEntityBehaviour.get(
                    level, payload.pos(), HydraulicLaunchBehaviour.TYPE);
            // BlockEntityBehaviour.get gives null when the position holds no hydraulic launch
            // behaviour, and a behaviour with no span is skipped too.
            if (control == null || !control.hasSpan()) return;

            // The setters run in sequence on the same behaviour. Each one sees the values set
            // before it, so strength is in place before the toggles change.
            control.setStrengthValue(payload.value());
            control.setSoundEnabled(payload.sound());
            control.setParticlesEnabled(payload.particles());
        });
    }
}
