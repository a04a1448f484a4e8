// Stand-in for net.minecraft.client.Minecraft (Minecraft): plain, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** The one client: its level, player, screen and the (drawing-free) renderers. */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;
    /** The client's half of the player's clicks (right clicks predicted on the client, then sent to the server). */
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(new BlockModelShaper(modelManager), blockColors);
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager, itemColors);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();

    /** Stand-in: the join creates the one client; it becomes the instance. */
    public Minecraft() {
        instance = this;
        entityRenderDispatcher.prepare(null, gameRenderer.getMainCamera(), null);
    }

    public static Minecraft getInstance() { return instance; }

    /** The local player's connection; none while no player is in a world. */
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    /** Closes the old screen (removed), opens the new one at the window's GUI size; the mouse is free while a screen is open. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            mouseHandler.releaseMouse();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else mouseHandler.grabMouse();
    }

    /**
     * The use key (private in the game): for each hand, InteractionKeyMappingTriggered (cancelled: the click ends), then
     * the crosshair's hit: an entity is interacted at, then with; a block is used on; a miss with an empty hand posts
     * RightClickEmpty; a hand holding something uses it. The first hand whose click is taken ends it.
     */
    public void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, hand)).isCanceled()) return;
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult hit) {
                InteractionResult result = gameMode.interactAt(player, hit.getEntity(), hit, hand);
                if (!result.consumesAction()) result = gameMode.interact(player, hit.getEntity(), hand);
                if (result.consumesAction()) return;
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result.consumesAction() || result == InteractionResult.FAIL) return;
            }
            if (stack.isEmpty() && (hitResult == null || hitResult.getType() == HitResult.Type.MISS))
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player, hand));
            if (!stack.isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    /** Single player: the game pauses while a pausing screen is open. */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    public DeltaTracker.Timer getTimer() { return timer; }
    public Window getWindow() { return window; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockColors getBlockColors() { return blockColors; }
    public ItemColors getItemColors() { return itemColors; }
    public SoundManager getSoundManager() { return soundManager; }
}
