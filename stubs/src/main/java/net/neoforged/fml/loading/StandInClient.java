// Stand-in for the NeoForge client start and the game's client loop (NeoForge FML + Minecraft): plain, written from the mod's calls.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaSingleSubLevelRenderData;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The one client of this JVM: fires the client registration events, creates Minecraft, the client level mirroring the
 * server's overworld and the local player; each tick it syncs the mirror as the game's packets would, then ticks the
 * client; renderFrame posts the render events and runs the registered renderers (drawing nothing).
 */
public final class StandInClient {
    /** The block entity renderers by type (from EntityRenderersEvent.RegisterRenderers). */
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    /** The particle types given providers by RegisterParticleProvidersEvent. */
    public static final List<ParticleType<?>> PARTICLE_PROVIDERS = new ArrayList<>();
    /** The blocks, then the items, given tint handlers by RegisterColorHandlersEvent. */
    public static final List<ItemLike> COLOR_HANDLERS = new ArrayList<>();
    /** Stand-in: how often each block entity type was drawn by its renderer (renderFrame counts). */
    public static final Map<BlockEntityType<?>, Integer> RENDER_CALLS = new HashMap<>();

    private static ServerLevel serverLevel;
    private static ServerPlayer serverPlayer;
    private static int blockUpdateCursor;
    private static final Map<Integer, Entity> MIRRORED = new HashMap<>();
    private static final Map<BlockEntity, BlockEntityVisual<?>> VISUALS = new HashMap<>();
    private static final Map<ClientSubLevel, VanillaSingleSubLevelRenderData> SUB_LEVEL_RENDER = new HashMap<>();
    private static final ItemStack[] SYNCED_SLOTS = new ItemStack[41];
    private static Vec3 syncedPos;
    private static float syncedYRot, syncedXRot;

    private StandInClient() {
    }

    /** Called once by StandInLauncher.boot() after the server side exists (the @EventBusSubscriber classes are subscribed). */
    static void boot(IEventBus modBus, ServerLevel level, ServerPlayer player) {
        serverLevel = level;
        serverPlayer = player;
        Minecraft mc = new Minecraft();
        loadLanguage();

        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runQueuedWork();
        PARTICLE_PROVIDERS.addAll(modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine)).registered());
        modBus.post(new RegisterMenuScreensEvent());
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        providers.forEach((type, provider) -> BLOCK_ENTITY_RENDERERS.put(type, provider.create(context)));
        COLOR_HANDLERS.addAll(modBus.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors())).registered);
        COLOR_HANDLERS.addAll(modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors())).registered);
        bakeModels(modBus, mc.getModelManager().getBakedRegistry());

        ClientLevel clientLevel = new ClientLevel(level.dimension());
        mc.level = clientLevel;
        mc.particleEngine.setLevel(clientLevel);
        LocalPlayer local = new LocalPlayer(clientLevel, player.getUUID(), player.getScoreboardName());
        mc.player = local;
        clientLevel.addFreshEntity(local);
        PacketDistributor.clientPlayer = () -> Minecraft.getInstance() == null ? null : Minecraft.getInstance().player;
        ServerPlayer.clientMenuOpener = StandInClient::openMenu;
        // A slot click reaches the server's menu of the same id, as the game's container click packet does.
        AbstractContainerScreen.serverSlotClick = (id, slot, button, type) -> {
            ServerPlayer sp = PacketDistributor.serverPlayer.get();
            if (sp != null && sp.containerMenu.containerId == id) sp.containerMenu.clicked(slot, button, type, sp);
        };
        sync();
    }

    /** The game's language manager: each mod's assets/<namespace>/lang/en_us.json, merged, answers translation keys. */
    private static void loadLanguage() {
        Map<String, String> lang = new HashMap<>();
        Set<String> namespaces = new LinkedHashSet<>();
        // Namespaces come only from item ids and only en_us.json is read, so a namespace without
        // items gets no translations. The game's language manager loads the lang files of every
        // namespace in the resource packs, for the chosen language.
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) namespaces.add(id.getNamespace());
        for (String namespace : namespaces) {
            try (InputStream in = StandInClient.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        TranslatableContents.language = lang::get;
    }

    /** The bake: every block state's model and the additional ones (empty models here), then the mod may wrap them. */
    private static void bakeModels(IEventBus modBus, Map<ModelResourceLocation, BakedModel> baked) {
        Set<ModelResourceLocation> keys = new LinkedHashSet<>();
        for (Block block : BuiltInRegistries.BLOCK)
            for (BlockState state : block.getStateDefinition().getPossibleStates()) keys.add(BlockModelShaper.stateToModelLocation(state));
        modBus.post(new ModelEvent.RegisterAdditional(keys));
        for (ModelResourceLocation key : keys) baked.put(key, (state, side, random) -> List.of());
        modBus.post(new ModelEvent.ModifyBakingResult(baked));
        modBus.post(new ModelEvent.BakingCompleted());
    }

    /** The client half of ServerPlayer.openMenu: the client menu from the extra data, then the registered screen. */
    private static <M extends AbstractContainerMenu> void openMenu(MenuType<M> type, int containerId, Component title,
            RegistryFriendlyByteBuf extraData) {
        LocalPlayer player = Minecraft.getInstance().player;
        Inventory inventory = player.getInventory();
        M menu = type.create(containerId, inventory, extraData);
        // Without a registered screen the menu still becomes the player's containerMenu, whereas
        // the game then logs a warning and leaves the menu closed.
        if (MenuScreens.open(type, menu, inventory, title) == null) player.containerMenu = menu;
    }

    /** One client tick (after the server's): sync the mirror, ClientTickEvent.Pre, screen and level tick, outlines, Post. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        sync();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (mc.screen != null) mc.screen.tick();
        mc.level.tickWorld();
        Outliner.getInstance().tickOutlines();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // ---- the mirror, as the game's sync packets keep it

    private static void sync() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel client = mc.level;
        syncBlocks(client);
        syncEntities(client);
        syncLocalPlayer(mc.player);
        SubLevelContainer.getContainer(client).syncFrom(SubLevelContainer.getContainer(serverLevel));
        syncTrackGraph(client);
    }

    /** The coaster add-on's graph sync: the client level's track graph holds the server's edges (same anchors, same curves). */
    private static void syncTrackGraph(ClientLevel client) {
        CoasterPathGraph from = CoasterPathGraphLookup.get(serverLevel), to = CoasterPathGraphLookup.get(client);
        for (CoasterPathEdge e : to.edges()) if (from.find(e.from(), e.to()) == null) to.removeEdge(e);
        for (CoasterPathEdge e : from.edges()) {
            CoasterPathEdge mirror = to.find(e.from(), e.to());
            if (mirror == null || !mirror.handle(0).equals(e.handle(0)) || !mirror.handle(1).equals(e.handle(1)))
                to.addEdge(e.from(), e.to(), Vec3.atCenterOf(e.from()).add(e.handle(0)), Vec3.atCenterOf(e.to()).add(e.handle(1)));
        }
    }

    /** Each block update the server sent: the block state, then (chunk data or data packet) the block entity's data. */
    private static void syncBlocks(ClientLevel client) {
        List<Level.BlockUpdate> updates = serverLevel.blockUpdates;
        Set<BlockPos> touched = new LinkedHashSet<>();
        for (; blockUpdateCursor < updates.size(); blockUpdateCursor++) touched.add(updates.get(blockUpdateCursor).pos());
        for (BlockPos pos : touched) {
            BlockEntity before = client.getBlockEntity(pos);
            client.setBlock(pos, serverLevel.getBlockState(pos), Block.UPDATE_ALL);
            BlockEntity server = serverLevel.getBlockEntity(pos), mirror = client.getBlockEntity(pos);
            if (server == null || mirror == null) continue;
            if (mirror != before) mirror.handleUpdateTag(server.getUpdateTag(serverLevel.registryAccess()), client.registryAccess());
            else if (server.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)
                mirror.onDataPacket(new Connection(), packet, client.registryAccess());
        }
    }

    /** Entities: copies made through their type's factory (same id and UUID), moved, seated and given the attachments. */
    private static void syncEntities(ClientLevel client) {
        Map<Integer, Entity> live = new HashMap<>();
        for (Entity e : serverLevel.getAllEntities()) {
            if (e == serverPlayer) continue;
            Entity copy = MIRRORED.get(e.getId());
            if (copy == null) {
                copy = e.getType().create(client);
                if (copy == null) continue;
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
                copy.setOldPosAndRot();
                client.addFreshEntity(copy);
            }
            copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
            copy.setYHeadRot(e.getYHeadRot());
            copy.setDeltaMovement(e.getDeltaMovement());
            copy.setShiftKeyDown(e.isShiftKeyDown());
            copy.setPose(e.getPose());
            copy.deserializeAttachments(client.registryAccess(), e.serializeAttachments(serverLevel.registryAccess()));
            live.put(e.getId(), copy);
        }
        for (Map.Entry<Integer, Entity> m : MIRRORED.entrySet()) if (!live.containsKey(m.getKey())) m.getValue().discard();
        MIRRORED.clear();
        MIRRORED.putAll(live);
        for (Entity e : serverLevel.getAllEntities()) {
            Entity copy = e == serverPlayer ? Minecraft.getInstance().player : MIRRORED.get(e.getId());
            if (copy == null) continue;
            Entity vehicle = e.getVehicle() == null ? null
                    : e.getVehicle() == serverPlayer ? Minecraft.getInstance().player : MIRRORED.get(e.getVehicle().getId());
            if (copy.getVehicle() == vehicle) continue;
            if (vehicle == null) copy.stopRiding(); else copy.startRiding(vehicle, true);
        }
    }

    /** The local player moves itself; it takes the server's position, look, slots and attachments when those change there. */
    private static void syncLocalPlayer(LocalPlayer local) {
        ServerPlayer p = serverPlayer;
        if (!p.position().equals(syncedPos) || p.getYRot() != syncedYRot || p.getXRot() != syncedXRot) {
            local.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
            syncedPos = p.position();
            syncedYRot = p.getYRot();
            syncedXRot = p.getXRot();
        }
        Inventory from = p.getInventory(), to = local.getInventory();
        for (int i = 0; i < SYNCED_SLOTS.length; i++) {
            ItemStack s = from.getItem(i);
            if (SYNCED_SLOTS[i] == null || !ItemStack.matches(s, SYNCED_SLOTS[i])) {
                to.setItem(i, s.copy());
                SYNCED_SLOTS[i] = s.copy();
            }
        }
        to.selected = from.selected;
        local.setShiftKeyDown(p.isShiftKeyDown());
        local.setCreative(p.isCreative());
        local.deserializeAttachments(local.level().registryAccess(), p.serializeAttachments(serverLevel.registryAccess()));
    }

    // ---- a frame

    /**
     * One frame (partial tick 1): camera angle and FOV events, the level stages (block entities drawn by their
     * renderers, Flywheel visuals updated), the hands, the HUD layers and the screen.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void renderFrame() {
        // The partial tick is fixed at 1, so every frame draws at the latest tick's positions; the
        // game passes the fraction of a tick elapsed since the last one.
        float partialTick = 1.0F;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        mc.getTimer().setPartialTick(partialTick);
        Camera camera = mc.gameRenderer.getMainCamera();
        // Third-person and mirrored views are never set here, where the game takes them from the
        // camera type option.
        camera.setup(level, mc.player, false, false, partialTick);
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot(), 0));
        // The FOV starts at a fixed 70, the game's default, where the game starts from the
        // player's FOV setting.
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, partialTick, 70.0, true));

        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        Vec3 cam = camera.getPosition();
        // Every stage event is posted once, in enum order, with sub-level and block entity drawing
        // placed before the matching stage. There is no frustum culling, only each renderer's own
        // shouldRender check.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) renderSubLevels(level, pose, buffers, cam);
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                updateVisuals(level, partialTick);
                for (BlockEntity be : level.blockEntities()) {
                    BlockEntityRenderer renderer = BLOCK_ENTITY_RENDERERS.get(be.getType());
                    SimpleBlockEntityVisualizer visualizer = SimpleBlockEntityVisualizer.get((BlockEntityType) be.getType());
                    if (renderer == null || (visualizer != null && visualizer.skipVanillaRender(be))) continue;
                    if (!renderer.shouldRenderOffScreen(be) && !renderer.shouldRender(be, cam)) continue;
                    BlockPos p = be.getBlockPos();
                    pose.pushPose();
                    pose.translate(p.getX() - cam.x, p.getY() - cam.y, p.getZ() - cam.z);
                    renderer.render(be, partialTick, pose, buffers, LevelRenderer.getLightColor(level, p), OverlayTexture.NO_OVERLAY);
                    pose.popPose();
                    RENDER_CALLS.merge(be.getType(), 1, Integer::sum);
                }
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, level, pose, mc.getTimer(), camera));
        }
        buffers.endBatch();
        for (InteractionHand hand : InteractionHand.values())
            NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), buffers, partialTick, mc.player.getItemInHand(hand)));

        GuiGraphics gui = new GuiGraphics(mc, buffers);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(gui, mc.getTimer()));
        // Only the crosshair layer gets Pre and Post events; the game posts them around each of
        // its HUD layers.
        if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(gui, mc.getTimer(), VanillaGuiLayers.CROSSHAIR)).isCanceled())
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(gui, mc.getTimer(), VanillaGuiLayers.CROSSHAIR));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, mc.getTimer()));
        // The screen is drawn with the mouse at 0,0, as if the cursor sat in the corner.
        if (mc.screen != null) mc.screen.render(gui, 0, 0, partialTick);
        buffers.endBatch();
    }

    /** Sable: the sub-levels made of a single block are drawn through their single-block render data. */
    private static void renderSubLevels(ClientLevel level, PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 cam) {
        List<ClientSubLevel> subs = SubLevelContainer.getContainer(level).getAllSubLevels();
        SUB_LEVEL_RENDER.keySet().retainAll(subs);
        for (ClientSubLevel sub : subs) {
            BoundingBox3ic b = sub.getPlot().getBoundingBox();
            boolean single = b.minX() == b.maxX() && b.minY() == b.maxY() && b.minZ() == b.maxZ()
                    && !level.getBlockState(sub.getPlot().getCenterBlock()).isAir();
            if (!single) continue;
            SUB_LEVEL_RENDER.computeIfAbsent(sub, VanillaSingleSubLevelRenderData::new)
                    .renderSingleBlock(RenderType.solid(), buffers.getBuffer(RenderType.solid()), pose.last().pose(), cam.x, cam.y, cam.z);
        }
    }

    /** Stand-in: the single-block render data of a client sub-level, or null. */
    public static VanillaSingleSubLevelRenderData renderDataOf(ClientSubLevel sub) { return SUB_LEVEL_RENDER.get(sub); }

    /** Flywheel: a visual per block entity with a visualizer, updated each frame, deleted when its block entity goes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void updateVisuals(ClientLevel level, float partialTick) {
        VisualizationContext context = new VisualizationContext() {};
        Set<BlockEntity> live = new LinkedHashSet<>(level.blockEntities());
        VISUALS.entrySet().removeIf(e -> {
            if (live.contains(e.getKey())) return false;
            e.getValue().delete();
            return true;
        });
        for (BlockEntity be : live) {
            SimpleBlockEntityVisualizer visualizer = SimpleBlockEntityVisualizer.get((BlockEntityType) be.getType());
            if (visualizer == null) continue;
            VISUALS.computeIfAbsent(be, b -> visualizer.createVisual(context, b, partialTick)).beginFrame(partialTick);
        }
    }

}
