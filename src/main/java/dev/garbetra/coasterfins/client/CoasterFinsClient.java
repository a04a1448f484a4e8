/*
 * Registers the mod's client-side pieces on the mod event bus: particle providers, menu screens,
 * block-entity renderers, tooltips and the ponder plugin, a Flywheel visual, an item property,
 * block and item tint handlers, and extra models. Model handling runs in three steps. First, extra
 * models are registered so they are baked. Then every baked simulatedcoasters rivet model is
 * wrapped in SupportRivetModel. When baking completes, the two cart renderers' caches are cleared.
 * Tint handlers return ARGB values with the alpha byte forced on. A nested renderer draws a
 * comparator marker into each fin's strength value box.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxRenderer;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.CoasterFinBlockEntity;
import dev.garbetra.coasterfins.block.PaintedCladding;
import dev.garbetra.coasterfins.item.DrinkCupItem;
import dev.garbetra.coasterfins.ponder.CFPonderPlugin;
import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.garbetra.coasterfins.registry.CFBlocks;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFMenus;
import dev.garbetra.coasterfins.registry.CFParticles;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingVisual;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-side bootstrap: menu screens, block-entity renderers, tooltip
 * component registrations. Everything here is registered on the mod bus
 * with {@link EventBusSubscriber} + {@link Dist#CLIENT}.
 */
@EventBusSubscriber(modid = "coasterfins", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CoasterFinsClient {

    private CoasterFinsClient() {}

    @SubscribeEvent
    static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // The three water particle types share WaterDropParticle, and each gets its own provider;
        // fog uses FogParticle's provider.
        event.registerSpriteSet(CFParticles.WATER_DROP.get(), WaterDropParticle.DropProvider::new);
        event.registerSpriteSet(CFParticles.WATER_SPRAY.get(), WaterDropParticle.SprayProvider::new);
        event.registerSpriteSet(CFParticles.WATER_FLOW.get(), WaterDropParticle.FlowProvider::new);
        event.registerSpriteSet(CFParticles.FOG.get(), dev.garbetra.coasterfins.client.FogParticle.Provider::new);
    }

    @SubscribeEvent
    static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Each menu type is bound to the screen constructor the client builds when the server
        // opens that menu.
        event.register(CFMenus.STATION.get(),
                (menu, inventory, title) -> new StationScreen(menu, inventory, title));
        event.register(CFMenus.SEAT_LINK.get(),
                (menu, inventory, title) -> new SeatLinkScreen(menu, inventory, title));
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // FinStrengthRenderer ignores the provider context, while the seat, cart and swivel
        // renderers take it through their constructors.
        event.registerBlockEntityRenderer(CFBlockEntities.COASTER_FIN.get(),
                ctx -> new FinStrengthRenderer());
        event.registerBlockEntityRenderer(CFBlockEntities.COASTER_SEAT.get(),
                CoasterSeatRenderer::new);
        event.registerBlockEntityRenderer(CFBlockEntities.TOUTATIS_CART.get(),
                ToutatisCartRenderer::new);
        event.registerBlockEntityRenderer(CFBlockEntities.BM_INVERTED_CART.get(),
                BmInvertedCartRenderer::new);
        event.registerBlockEntityRenderer(CFBlockEntities.LINKED_SWIVEL_BEARING.get(),
                LinkedSwivelBearingRenderer::new);
        // This renderer is attached to the rivet block-entity type that the simulatedcoasters mod
        // owns, not to a coasterfins type.
        event.registerBlockEntityRenderer(
                dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks.RIVET_BE.get(),
                ctx -> new SupportRivetRenderer());
        event.registerBlockEntityRenderer(dev.garbetra.coasterfins.registry.CFBlockEntities
                .SUPPORT_BLOCK.get(), ctx -> new SupportBlockRenderer());
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Tooltips and the ponder plugin are registered at once, while the visualizer and item
        // property below are deferred.
        CFTooltips.register();
        PonderIndex.addPlugin(new CFPonderPlugin());
        // enqueueWork runs the lambda on the main thread after parallel mod setup, so
        // registry-style calls here are not made from a setup worker thread.
        event.enqueueWork(() -> {
            // The linked bearing reuses the simulated mod's SwivelBearingVisual, and the cast
            // requires its block entity to be a SwivelBearingBlockEntity. neverSkipVanillaRender
            // keeps LinkedSwivelBearingRenderer drawing alongside the visual.
            SimpleBlockEntityVisualizer.builder(CFBlockEntities.LINKED_SWIVEL_BEARING.get())
                    .factory((context, blockEntity, partialTick) -> new SwivelBearingVisual(
                            context, (SwivelBearingBlockEntity) blockEntity, partialTick))
                    .neverSkipVanillaRender()
                    .apply();

            // Drink cup — the `filled` property is 1 while the cup holds
            // any liquid, 0 when empty.
            ItemProperties.register(CFItems.DRINK_CUP.get(),
                    CoasterFins.id("filled"),
                    (stack, level, entity, seed) ->
                            DrinkCupItem.getFill(stack) > 0 ? 1f : 0f);
        });
    }

    /** Block-side tint handler for the carts. Painted block entities supply
     *  their own colour; otherwise the default palette is used. */
    @SubscribeEvent
    static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        // Base-model default palette.
        final int defaultPrimary = dev.garbetra.coasterfins.block.CartNoseBlockEntity.DEFAULT_PRIMARY;
        final int defaultSecondary = dev.garbetra.coasterfins.block.CartNoseBlockEntity.DEFAULT_SECONDARY;
        final int defaultTertiary = dev.garbetra.coasterfins.block.CartNoseBlockEntity.DEFAULT_TERTIARY;
        // The default colours are read once at registration and captured by the lambda, so the
        // handler sees no later change to those constants.
        event.register((state, level, pos, tintIndex) -> {
            // level and pos may be null, for example when the model is tinted without a world
            // position, and in that case the default palette is used.
            if (level != null && pos != null) {
                var be = level.getBlockEntity(pos);
                if (be instanceof PaintedCladding paint) {
                    // OR-ing 0xff000000 sets the alpha byte, so a returned 0x3366CC becomes opaque
                    // 0xFF3366CC.
                    return 0xff000000 | paint.colorForTint(tintIndex);
                }
            }
            return 0xff000000
                    | dev.garbetra.coasterfins.block.CartNoseBlockEntity
                            .colorForTint(tintIndex, defaultPrimary, defaultSecondary, defaultTertiary);
        },
                CFBlocks.TOUTATIS_CART.get(),
                CFBlocks.TOUTATIS_FRONT.get(),
                CFBlocks.BM_INVERTED_CART.get());
    }

    /** Item-side tint handlers. */
    @SubscribeEvent
    static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // Base-model default palette, same as the block side.
        final int defaultPrimary = dev.garbetra.coasterfins.block.CartNoseBlockEntity.DEFAULT_PRIMARY;
        final int defaultSecondary = dev.garbetra.coasterfins.block.CartNoseBlockEntity.DEFAULT_SECONDARY;
        final int defaultTertiary = dev.garbetra.coasterfins.block.CartNoseBlockEntity.DEFAULT_TERTIARY;
        // Item stacks have no block entity, so cart items always show the default palette and
        // never a painted one.
        event.register((stack, tintIndex) -> {
            return 0xff000000
                    | dev.garbetra.coasterfins.block.CartNoseBlockEntity
                            .colorForTint(tintIndex, defaultPrimary, defaultSecondary, defaultTertiary);
        }, CFItems.TOUTATIS_CART.get(), CFItems.TOUTATIS_FRONT.get());

        // Board-member cart — default palette is plain white on every layer.
        event.register((stack, tintIndex) -> {
            return 0xff000000
                    | dev.garbetra.coasterfins.block.CartNoseBlockEntity
                            .colorForTint(tintIndex, 0xffffff, 0xffffff, 0xffffff);
        }, CFItems.BM_INVERTED_CART.get());

        // Support rivet, support block and cart support tool — one flat
        // brass-yellow tint on every layer.
        event.register((stack, tintIndex) -> {
            return 0xFFF2D24A;
        }, CFItems.SUPPORT_RIVET.get(),
           CFItems.SUPPORT_BLOCK.get(),
           CFItems.CART_SUPPORT_TOOL.get());

        // The track override item gets one flat tint, 0xFF66FFCC, on every layer, whatever the
        // tint index.
        event.register((stack, tintIndex) -> 0xFF66FFCC, CFItems.TRACK_OVERRIDE.get());

        // Drink cup item — tint index 1 is the liquid layer, coloured by
        // the cup's drink; every other layer stays white.
        event.register((stack, tintIndex) -> {
            if (tintIndex == 1) {
                // The drink colour gets full alpha, like the cart tints.
                return 0xff000000
                        | dev.garbetra.coasterfins.item.DrinkCupItem.liquidColor(stack);
            }
            return 0xFFFFFFFF;
        }, CFItems.DRINK_CUP.get());
    }

    /** Registers the extra cart-body, bar, sensor plate and drink liquid
     *  models so they are baked even though no blockstate references them. */
    @SubscribeEvent
    static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(dev.garbetra.coasterfins.client.SensorPlateRenderer.PLATE_MODEL);
        event.register(dev.garbetra.coasterfins.client.DrinkFillSession.LIQUID_MODEL);
        // Toutatis cart body and bar layers.
        event.register(dev.garbetra.coasterfins.client.ToutatisCartRenderer.BODY_MODEL);
        // Every entry of BAR_MODELS is registered, so a model added to that array is baked without
        // a change here.
        for (net.minecraft.client.resources.model.ModelResourceLocation bar
                : dev.garbetra.coasterfins.client.ToutatisCartRenderer.BAR_MODELS) {
            event.register(bar);
        }
        // BM inverted cart body and bar layers.
        event.register(dev.garbetra.coasterfins.client.BmInvertedCartRenderer.BODY_MODEL);
        for (net.minecraft.client.resources.model.ModelResourceLocation bar
                : dev.garbetra.coasterfins.client.BmInvertedCartRenderer.BAR_MODELS) {
            event.register(bar);
        }
    }

    @SubscribeEvent
    static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // getModels returns the baked-model map itself, so a put here replaces the model the game
        // will use.
        java.util.Map<net.minecraft.client.resources.model.ModelResourceLocation,
                net.minecraft.client.resources.model.BakedModel> models = event.getModels();
        // Matching keys are collected into a separate list first, so the map is not written while
        // its key set is being iterated.
        java.util.List<net.minecraft.client.resources.model.ModelResourceLocation> keys =
                new java.util.ArrayList<>();
        for (net.minecraft.client.resources.model.ModelResourceLocation key : models.keySet()) {
            // Every variant of simulatedcoasters:rivet matches, because only the namespace and
            // path are compared and the variant string is ignored.
            if ("simulatedcoasters".equals(key.id().getNamespace())
                    && "rivet".equals(key.id().getPath())) {
                keys.add(key);
            }
        }
        for (net.minecraft.client.resources.model.ModelResourceLocation key : keys) {
            net.minecraft.client.resources.model.BakedModel original = models.get(key);
            // The instanceof check stops a model that is already a SupportRivetModel from being
            // wrapped a second time.
            if (!(original instanceof dev.garbetra.coasterfins.client.SupportRivetModel)) {
                models.put(key,
                        new dev.garbetra.coasterfins.client.SupportRivetModel(original));
            }
        }
    }

    @SubscribeEvent
    static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        // Runs after every bake, including resource reloads, so the renderers do not keep state
        // left over from an earlier bake.
        dev.garbetra.coasterfins.client.ToutatisCartRenderer.invalidateCache();
        dev.garbetra.coasterfins.client.BmInvertedCartRenderer.invalidateCache();
    }

    /** Renders a comparator marker in the strength value box of every
     *  placed fin. */
    private static final class FinStrengthRenderer
            implements BlockEntityRenderer<CoasterFinBlockEntity> {

        /**
         * The shared slot supplies the value-box placement, and the single comparator stack is
         * reused for every fin on every frame.
         */
        private static final com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform
                STRENGTH_SLOT = new dev.garbetra.coasterfins.block.FinStrengthSlot();
        private static final net.minecraft.world.item.ItemStack STRENGTH_MARKER =
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COMPARATOR);

        @Override
        public void render(CoasterFinBlockEntity be, float partialTicks, PoseStack ms,
                MultiBufferSource buffer, int light, int overlay) {
            // Push and pop keep the slot transform from leaking into later renders that share this
            // PoseStack.
            ms.pushPose();
            // The placement is computed from the fin's level, position and block state, so the
            // marker follows the fin's orientation.
            STRENGTH_SLOT.transform(be.getLevel(), be.getBlockPos(), be.getBlockState(), ms);
            ValueBoxRenderer.renderItemIntoValueBox(STRENGTH_MARKER, ms, buffer, light, overlay);
            ms.popPose();
        }
    }
}
