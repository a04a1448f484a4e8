/*
 * Carries a block position and a full set of launch settings to the receiving side. There, handle
 * passes every field to ClientCalls.openLaunchCreator. The from factory builds the payload from a
 * LaunchKindSwitch.Snapshot, turning kind and mode into their string keys. The encoder and decoder
 * must keep the same field order.
 */
package dev.garbetra.coasterfins.network;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.logic.LaunchKindSwitch;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenLaunchCreatorPayload(BlockPos pos, String kindKey, int value, String modeKey,
                                       boolean sound, boolean particles, boolean animation, boolean delay) implements CustomPacketPayload {
    public static final Type<OpenLaunchCreatorPayload> TYPE = new Type<>(CoasterFins.id("open_launch_creator"));
    /**
     * Fields are written in a fixed order: position, kind key, value, mode key, then the sound,
     * particles, animation and delay flags. The decoder reads them back in that same order, so
     * adding or moving a field means changing both lambdas together.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenLaunchCreatorPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                BlockPos.STREAM_CODEC.encode(buf, p.pos());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.kindKey());
                // As a VarInt, a small non-negative value such as 40 takes a single byte, while
                // any negative value takes five.
                ByteBufCodecs.VAR_INT.encode(buf, p.value());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.modeKey());
                buf.writeBoolean(p.sound());
                buf.writeBoolean(p.particles());
                buf.writeBoolean(p.animation());
                buf.writeBoolean(p.delay());
            },
            buf -> new OpenLaunchCreatorPayload(
                    BlockPos.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    /**
     * Flattens the snapshot so the packet carries only strings and primitives: the kind and mode
     * go by key, and strength travels as value.
     */
    public static OpenLaunchCreatorPayload from(BlockPos pos, LaunchKindSwitch.Snapshot snap) {
        return new OpenLaunchCreatorPayload(pos, snap.kind().key(), snap.strength(), snap.mode().key(),
                snap.sound(), snap.particles(), snap.animation(), snap.delay());
    }

    @Override
    public Type<OpenLaunchCreatorPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the call from the network thread that decoded the packet to the main
     * thread, where the screen can be opened.
     */
    public static void handle(OpenLaunchCreatorPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientCalls.openLaunchCreator(payload.pos(), payload.kindKey(), payload.value(),
                payload.modeKey(), payload.sound(), payload.particles(), payload.animation(), payload.delay()));
    }
}
