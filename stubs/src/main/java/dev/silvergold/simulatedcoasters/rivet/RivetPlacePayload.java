// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetPlacePayload (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: place the held rivet on a host face. */
public record RivetPlacePayload(BlockPos host, Direction face, double lx, double ly, double lz, int rotation, InteractionHand hand)
        implements CustomPacketPayload {
    public static final Type<RivetPlacePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MOD_ID, "rivet_place"));
    // The two codec lambdas come first: the server work below compiles to lambda$handleOnServer$2.
    public static final StreamCodec<RegistryFriendlyByteBuf, RivetPlacePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.host);
                buf.writeEnum(p.face);
                buf.writeDouble(p.lx);
                buf.writeDouble(p.ly);
                buf.writeDouble(p.lz);
                buf.writeVarInt(p.rotation);
                buf.writeEnum(p.hand);
            },
            buf -> new RivetPlacePayload(buf.readBlockPos(), buf.readEnum(Direction.class), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readVarInt(), buf.readEnum(InteractionHand.class)));
    private static final Holder<Item> RIVET = Holder.direct(SimulatedCoasters.RIVET.get());

    @Override
    public Type<RivetPlacePayload> type() { return TYPE; }

    /** On the server: the held stack must be a rivet; a placed rivet uses one up (survival). */
    public static void handleOnServer(RivetPlacePayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ItemStack stack = player.getItemInHand(p.hand);
            if (!stack.is(RIVET)) return;
            ServerSubLevel placed = RivetSpawner.tryPlace(player.serverLevel(),
                    new RivetPlacement.Resolved(p.host, p.face, p.lx, p.ly, p.lz, p.rotation));
            if (placed != null && !player.isCreative()) stack.shrink(1);
        });
    }
}
