/*
 * Sends a client-chosen strength value and sound and particle toggles for a flywheel launch
 * behaviour to the server, which applies them to the block at the given position. The wire order
 * is position, var-int value, then two booleans, decoded in the same order. The work is deferred
 * to the main thread with enqueueWork. It is ignored unless it runs on the server, the target is
 * within range and allowed by mayInteract, and the behaviour exists with a span.
 */
package dev.garbetra.coasterfins.network;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdjustFlywheelLaunchPayload(BlockPos pos, int value, boolean sound, boolean particles)
        implements CustomPacketPayload {

    public static final Type<AdjustFlywheelLaunchPayload> TYPE =
            new Type<>(CoasterFins.id("adjust_flywheel_launch"));

    /**
     * VAR_INT uses fewer bytes for small non-negative values: 100 fits in one byte, while 300
     * needs two.
     */
    public static final StreamCodec<FriendlyByteBuf, AdjustFlywheelLaunchPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.pos());
                        ByteBufCodecs.VAR_INT.encode(buf, p.value());
                        buf.writeBoolean(p.sound());
                        buf.writeBoolean(p.particles());
                    },
                    buf -> new AdjustFlywheelLaunchPayload(
                            BlockPos.STREAM_CODEC.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<AdjustFlywheelLaunchPayload> type() { return TYPE; }

    public static void handle(final AdjustFlywheelLaunchPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            final Player player = ctx.player();
            final Level level = player.level();
            if (level.isClientSide) return;
            // The target must be strictly under 32 blocks from the player's block position and
            // pass mayInteract, otherwise the packet is dropped.
            if (!player.blockPosition().closerThan(payload.pos(), 32) || !level.mayInteract(player, payload.pos())) return;

            final FlywheelLaunchBehaviour control = BlockEntityBehaviour.get(
                    level, payload.pos(), FlywheelLaunchBehaviour.TYPE);
            // Nothing is changed when the block at the position has no flywheel launch behaviour
            // or its span is not resolved.
            if (control == null || !control.hasSpan()) return;

            // The value goes to the setter exactly as it arrived, and this handler does no range
            // check of its own.
            control.setStrengthValue(payload.value());
            control.setSoundEnabled(payload.sound());
            control.setParticlesEnabled(payload.particles());
        });
    }
}
