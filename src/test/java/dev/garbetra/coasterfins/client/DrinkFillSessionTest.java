package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.item.DrinkCupItem;
import dev.garbetra.coasterfins.logic.DrinkType;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The drink dispenser's fill session on the client (DrinkFillSession). Pouring needs the left mouse button held, read
 * straight from GLFW, which has no window here: the pouring itself is not played.
 */
class DrinkFillSessionTest {
    static final Minecraft MC = ClientEffectsTest.boot();

    static ItemStack cup(DrinkType drink, int fill) {
        ItemStack cup = new ItemStack(CFItems.DRINK_CUP.get());
        DrinkCupItem.setContents(cup, drink, fill);
        return cup;
    }

    /** The drink cup's "filled" model property, as the item's model asks it. */
    static float filled(ItemStack stack) {
        return ItemProperties.getProperty(stack, CoasterFins.id("filled")).call(stack, MC.level, MC.player, 0);
    }

    /** A dispenser facing the player (placed by them), the player holding a cup of cola at 40 %. */
    static ServerPlayer atDispenser(BlockPos pos) {
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.DRINK_DISPENSER.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, cup(DrinkType.COLA, 40));
        return p;
    }

    static <E extends net.neoforged.bus.api.Event & net.neoforged.bus.api.ICancellableEvent> boolean cancelled(E event) {
        return NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    @Test
    void theCupOnTheDispenserStartsASessionThatHoldsThePlayerAndEscapeSendsTheCupToTheServer() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = atDispenser(pos);
        try {
            Gui.useOn(pos, Direction.SOUTH, InteractionHand.MAIN_HAND);
            assertTrue(DrinkFillSession.active());
            assertFalse(p.isUsingItem(), "the click is taken by the dispenser: the cup is not drunk");
            assertFalse(MC.mouseHandler.isMouseGrabbed(), "the cursor is free to move the cup");

            // Twelve ticks fly the player to 1.62 in front of the taps, held there, walking keys or not.
            MC.options.keyUp.setDown(true);
            Host.tick(12);
            Vec3 stand = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5 + 1.62);
            assertEquals(0, MC.player.position().distanceTo(stand), 1e-6);
            assertEquals(0f, MC.player.input.forwardImpulse);
            Host.tick(1);
            assertEquals(0, MC.player.position().distanceTo(stand), 1e-6);
            MC.options.keyUp.setDown(false);

            // The camera looks at the taps (north, down to the block centre); no crosshair, hand or clicks.
            var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(MC.gameRenderer.getMainCamera(), 1, 0, 0, 5));
            assertEquals(0, Mth.wrapDegrees(angles.getYaw() - 180), 1e-3);
            assertEquals(Math.toDegrees(Math.atan2(1.62 - 0.55, 1.62)), angles.getPitch(), 1e-3);
            assertEquals(0f, angles.getRoll());
            var gui = new GuiGraphics(MC, MC.renderBuffers().bufferSource());
            assertTrue(cancelled(new RenderGuiLayerEvent.Pre(gui, MC.getTimer(), VanillaGuiLayers.CROSSHAIR)));
            assertTrue(cancelled(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(),
                    MC.renderBuffers().bufferSource(), 1, MC.player.getMainHandItem())));
            assertTrue(Gui.useKey());
            assertTrue(cancelled(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS)));

            // Meanwhile the server's cup was emptied (the client's cup model shows it empty); escape ends the session
            // and sends the session's cup back.
            assertEquals(1f, filled(MC.player.getMainHandItem()));
            p.setItemInHand(InteractionHand.MAIN_HAND, cup(null, 0));
            Host.tick(1);
            assertEquals(0f, filled(MC.player.getMainHandItem()));
            NeoForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS));
            assertFalse(DrinkFillSession.active());
            assertEquals(DrinkType.COLA, DrinkCupItem.getDrink(p.getMainHandItem()));
            assertEquals(40, DrinkCupItem.getFill(p.getMainHandItem()));
            Host.tick(1);
            assertEquals(1f, filled(MC.player.getMainHandItem()));
            assertFalse(MC.player.noPhysics);
            assertTrue(MC.mouseHandler.isMouseGrabbed());
            assertFalse(Gui.useKey(), "clicks go through again");
        } finally {
            MC.options.keyUp.setDown(false);
            if (DrinkFillSession.active()) DrinkFillSession.stop();
            Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            Host.player(pos);
            Host.tick(1);
        }
    }

    @Test
    void onlyACupStartsASessionAndAnOpenedScreenOrABrokenDispenserEndsIt() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = atDispenser(pos);
        try {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.CART_PAINTER.get()));
            Gui.useOn(pos, Direction.SOUTH, InteractionHand.MAIN_HAND);
            assertFalse(DrinkFillSession.active());

            // A screen opening (here any screen) ends the session at the next tick, the cup sent as it is.
            p.setItemInHand(InteractionHand.MAIN_HAND, cup(DrinkType.SPRITE, 25));
            Gui.useOn(pos, Direction.SOUTH, InteractionHand.MAIN_HAND);
            assertTrue(DrinkFillSession.active());
            Screen other = new Screen(Component.literal("other")) {};
            MC.setScreen(other);
            p.setItemInHand(InteractionHand.MAIN_HAND, cup(null, 0));
            Host.tick(1);
            assertFalse(DrinkFillSession.active());
            assertEquals(25, DrinkCupItem.getFill(p.getMainHandItem()));
            assertSame(other, MC.screen, "the screen that opened stays open");
            MC.setScreen(null);

            // The dispenser broken under it: the session ends and the player gets their physics back.
            Host.tick(1);
            Gui.useOn(pos, Direction.SOUTH, InteractionHand.MAIN_HAND);
            assertTrue(DrinkFillSession.active());
            Host.tick(2);
            assertTrue(MC.player.noPhysics);
            Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            Host.tick(1);
            assertFalse(DrinkFillSession.active());
            assertFalse(MC.player.noPhysics);

            // Left the world mid-session (no player, so no connection): the next client tick ends it, sending nothing.
            Host.place(p, pos, CFItems.DRINK_DISPENSER.get());
            p.setItemInHand(InteractionHand.MAIN_HAND, cup(DrinkType.SPRITE, 25));
            Host.tick(1);
            Gui.useOn(pos, Direction.SOUTH, InteractionHand.MAIN_HAND);
            assertTrue(DrinkFillSession.active());
            LocalPlayer local = MC.player;
            MC.player = null;
            try {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            } finally {
                MC.player = local;
                local.noPhysics = false;
            }
            assertFalse(DrinkFillSession.active());
        } finally {
            MC.setScreen(null);
            if (DrinkFillSession.active()) DrinkFillSession.stop();
            Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            Host.player(pos);
            Host.tick(1);
        }
    }
}
