/*
 * Applies a full settings update from a client to an anchor span behaviour at a block position.
 * The update carries a strength value, a mode given by its key string, and four toggles for sound,
 * particles, animation and delay. The codec writes and reads the fields in one fixed order. The
 * handler runs on the main thread through enqueueWork, checks range and interaction rights, and
 * requires an existing behaviour with a span before calling the setters one after another.
 */
package dev.garbetra.coasterfins.network;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.logic.FinMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Update the world side of {@link AnchorSpanBehaviour}. */
public record AdjustStrengthPayload(BlockPos pos, int value, String modeKey,
                                    boolean sound, boolean particles, boolean animation, boolean delay)
        implements CustomPacketPayload {

    public static final Type<AdjustStrengthPayload> TYPE =
            new Type<>(CoasterFins.id("adjust_strength"));

    /**
     * The wire order is position, value, mode key, then sound, particles, animation and delay.
     * Adding or moving a field means changing both lambdas in step.
     */
    public static final StreamCodec<FriendlyByteBuf, AdjustStrengthPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.pos());
                        ByteBufCodecs.VAR_INT.encode(buf, p.value());
                        // STRING_UTF8 writes a length prefix before the bytes. The mode travels as
                        // text and becomes a FinMode only on the server.
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.modeKey());
                        buf.writeBoolean(p.sound());
                        buf.writeBoolean(p.particles());
                        buf.writeBoolean(p.animation());
                        buf.writeBoolean(p.delay());
                    },
                    buf -> new AdjustStrengthPayload(
                            BlockPos.STREAM_CODEC.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<AdjustStrengthPayload> type() { return TYPE; }

    public static void handle(final AdjustStrengthPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            final Player player = ctx.player();
            final Level level = player.level();
            if (level.isClientSide) return; // defensive
            // Drops the request when the position is 32 or more blocks from the player's block
            // position, or when mayInteract refuses it.
            if (!player.blockPosition().closerThan(payload.pos(), 32) || !level.mayInteract(player, payload.pos())) return;

            final AnchorSpanBehaviour control = BlockEntityBehaviour.get(
                    level, payload.pos(), AnchorSpanBehaviour.TYPE);
            if (control == null || !control.hasSpan()) return; // need a resolved span

            // The setters run in this order, one per field, so every setting from the packet is
            // written together on the same tick.
            control.setStrengthValue(payload.value());
            // The key string is turned back into a mode here. For an unrecognised key, the result
            // is whatever FinMode.byKey returns.
            control.setMode(FinMode.byKey(payload.modeKey()));
            control.setSoundEnabled(payload.sound());
            control.setParticlesEnabled(payload.particles());
            control.setAnimationEnabled(payload.animation());
            control.setDelayEnabled(payload.delay());
        });
    }
}
