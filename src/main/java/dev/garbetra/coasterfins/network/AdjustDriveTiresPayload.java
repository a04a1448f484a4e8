/*
 * Carries a client's sound and particle settings for a drive tires behaviour at a block position
 * to the server and applies them there. The codec writes the position and then two booleans, and
 * reads them back in the same order. The handler runs its work on the main thread through
 * enqueueWork. It drops the request unless the sender is close enough and may interact with the
 * position, and it writes only to a behaviour that has a resolved span.
 */
package dev.garbetra.coasterfins.network;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdjustDriveTiresPayload(BlockPos pos, boolean sound, boolean particles)
        implements CustomPacketPayload {

    public static final Type<AdjustDriveTiresPayload> TYPE =
            new Type<>(CoasterFins.id("adjust_drive_tires"));

    /**
     * The encoder and decoder must agree on field order: position, sound, particles. Swapping the
     * two boolean writes would silently swap the settings.
     */
    public static final StreamCodec<FriendlyByteBuf, AdjustDriveTiresPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.pos());
                        buf.writeBoolean(p.sound());
                        buf.writeBoolean(p.particles());
                    },
                    buf -> new AdjustDriveTiresPayload(
                            BlockPos.STREAM_CODEC.decode(buf),
                            buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<AdjustDriveTiresPayload> type() { return TYPE; }

    public static void handle(final AdjustDriveTiresPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            final Player player = ctx.player();
            final Level level = player.level();
            // Settings are applied only on the server, and a client-side run of this work does
            // nothing.
            if (level.isClientSide) return;
            // closerThan is a strict distance test from the player's block position: a target 31
            // blocks away passes, one 40 blocks away is ignored. A position refused by mayInteract
            // is also ignored.
            if (!player.blockPosition().closerThan(payload.pos(), 32) || !level.mayInteract(player, payload.pos())) return;

            final DriveTiresBehaviour control = BlockEntityBehaviour.get(
                    level, payload.pos(), DriveTiresBehaviour.TYPE);
            // Null means no block entity with this behaviour sits at the position. A behaviour
            // without a span also leaves the update unapplied.
            if (control == null || !control.hasSpan()) return;

            control.setSoundEnabled(payload.sound());
            control.setParticlesEnabled(payload.particles());
        });
    }
}
