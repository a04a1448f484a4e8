// Stand-in for dev.silvergold.simulatedcoasters.SimulatedCoasters (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters;

import dev.silvergold.simulatedcoasters.rivet.RivetBlock;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import dev.silvergold.simulatedcoasters.track.CoasterTrackItem;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import java.util.function.Supplier;

/** The add-on's content, created and put in the built-in registries when this class loads. */
public final class SimulatedCoasters {
    public static final String MOD_ID = "simulatedcoasters";

    /** A registered object with its id. */
    public record Entry<T>(ResourceLocation getId, T value) implements Supplier<T> {
        @Override
        public T get() { return value; }
    }

    public static final Entry<CoasterAnchorpointBlock> COASTER_ANCHORPOINT_BLOCK = register(BuiltInRegistries.BLOCK,
            "coaster_anchorpoint", new CoasterAnchorpointBlock(BlockBehaviour.Properties.of()));
    public static final Entry<CoasterCartBlock> COASTER_CART_BLOCK = register(BuiltInRegistries.BLOCK,
            "coaster_cart", new CoasterCartBlock(BlockBehaviour.Properties.of()));
    public static final Entry<RivetBlock> RIVET_BLOCK = register(BuiltInRegistries.BLOCK,
            "rivet", new RivetBlock(BlockBehaviour.Properties.of()));
    public static final Entry<BlockEntityType<CoasterAnchorpointBlockEntity>> COASTER_ANCHORPOINT_BE =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "coaster_anchorpoint", BlockEntityType.Builder.of(
                    (pos, state) -> new CoasterAnchorpointBlockEntity(SimulatedCoasters.COASTER_ANCHORPOINT_BE.get(),
                            pos, state), COASTER_ANCHORPOINT_BLOCK.get()).build(null));
    public static final Entry<BlockEntityType<RivetBlockEntity>> RIVET_BE =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "rivet", BlockEntityType.Builder.of(
                    (pos, state) -> new RivetBlockEntity(SimulatedCoasters.RIVET_BE.get(), pos, state),
                    RIVET_BLOCK.get()).build(null));
    public static final Entry<CoasterTrackItem> COASTER_TRACK = register(BuiltInRegistries.ITEM,
            "coaster_track", new CoasterTrackItem(new Item.Properties()));
    public static final Entry<BlockItem> COASTER_ANCHORPOINT = register(BuiltInRegistries.ITEM,
            "coaster_anchorpoint", new BlockItem(COASTER_ANCHORPOINT_BLOCK.get(), new Item.Properties()));
    public static final Entry<BlockItem> COASTER_CART = register(BuiltInRegistries.ITEM,
            "coaster_cart", new BlockItem(COASTER_CART_BLOCK.get(), new Item.Properties()));
    public static final Entry<Item> RIVET = register(BuiltInRegistries.ITEM, "rivet", new Item(new Item.Properties()));

    static {
        // The add-on's own hooks: rivets follow moved hosts and are kept each tick, carts ride the track, rivet placement packets.
        dev.ryanhcode.sable.api.SubLevelAssemblyHelper.LISTENERS.add(dev.silvergold.simulatedcoasters.rivet.RivetAssembly::onHostBlocksMoved);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.tick.LevelTickEvent.Post.class, e -> {
            if (e.getLevel() instanceof net.minecraft.server.level.ServerLevel level) dev.silvergold.simulatedcoasters.rivet.RivetHostIndex.tickLevel(level);
        });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent.class,
                e -> dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap.tickCarts(e.getPhysicsSystem(), e.getTimeStep()));
        new net.neoforged.neoforge.network.registration.PayloadRegistrar("1").playToServer(dev.silvergold.simulatedcoasters.rivet.RivetPlacePayload.TYPE,
                dev.silvergold.simulatedcoasters.rivet.RivetPlacePayload.STREAM_CODEC, dev.silvergold.simulatedcoasters.rivet.RivetPlacePayload::handleOnServer);
    }

    private SimulatedCoasters() {
    }

    private static <R, T extends R> Entry<T> register(MappedRegistry<R> registry, String name, T value) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, name);
        if (!registry.containsKey(id)) registry.register(id, value);
        return new Entry<>(id, value);
    }
}
