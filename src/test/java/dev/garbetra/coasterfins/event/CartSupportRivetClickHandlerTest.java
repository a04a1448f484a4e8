/*
 * Sets up a cart near a fresh player, a tool carrying a preset, and two support rivets in slot 5.
 * It then clicks the cart through the client game mode three times. With no modifier the preset is
 * pasted and one rivet is used. With Alt and Shift the cart's rivet is copied into a blank tool.
 * With Shift alone the rivet screen opens. The modifier flags and the screen are shared client
 * state, so finally resets them along with the rivets and the cart.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.client.CartSupportRivetScreen;
import dev.garbetra.coasterfins.item.CartSupportToolItem;
import dev.garbetra.coasterfins.logic.CartSupportRivets;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The cart support tool clicked on a cart by the client: plain pastes its preset, Alt copies (over Shift), Shift opens. */
class CartSupportRivetClickHandlerTest {

    /**
     * A tick first lets the cart reach the client. The hit targets the centre block of the cart's
     * plot from face UP, like a right click on the cart.
     */
    static void clickCart(ServerSubLevel cart) {
        Host.tick(1);
        BlockPos at = cart.getPlot().getCenterBlock();
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    @Test
    void plainClickPastesAltClickCopiesEvenWithShiftAndShiftClickOpensTheScreen() {
        StandInLauncher.boot();
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(pos.offset(0, 0, -3)));
        // Values that differ field by field let the equality checks below show that this exact
        // preset arrived.
        var preset = new CartSupportRivets.Snapshot(true, 0.25, 1.0, -0.5, Direction.NORTH, 0);
        ItemStack tool = new ItemStack(CFItems.CART_SUPPORT_TOOL.get());
        CartSupportToolItem.writePreset(tool, preset);
        // Two rivets, so the count afterwards shows exactly one was used.
        p.getInventory().setItem(5, new ItemStack(CFItems.SUPPORT_RIVET.get(), 2));
        Minecraft mc = Minecraft.getInstance();
        // Closing any open screen makes the final check see only a screen opened by this test.
        mc.setScreen(null);
        try {
            p.setItemInHand(InteractionHand.MAIN_HAND, tool);
            clickCart(cart);
            assertEquals(preset, CartSupportRivets.snapshot(Host.level(), cart));
            // 2 − 1 = 1: the paste consumed one rivet.
            assertEquals(1, p.getInventory().getItem(5).getCount());

            // Alt with Shift held too, a blank tool: the cart's rivet is copied into it, no screen.
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.CART_SUPPORT_TOOL.get()));
            Screen.altDown = true;
            mc.options.keyShift.setDown(true);
            clickCart(cart);
            // Alt is cleared right after the click, but Shift stays down for the third click.
            Screen.altDown = false;
            // The blank tool now holds the cart's rivet, which equals the preset pasted earlier.
            assertEquals(preset, CartSupportToolItem.readPreset(p.getMainHandItem()));
            assertFalse(mc.screen instanceof CartSupportRivetScreen);

            // Shift alone with the preset tool opens the rivet screen instead of pasting.
            p.setItemInHand(InteractionHand.MAIN_HAND, tool);
            // Shift is still down from the Alt case.
            clickCart(cart);
            assertInstanceOf(CartSupportRivetScreen.class, mc.screen);
            // The count is still one, so opening the screen pasted nothing.
            assertEquals(1, p.getInventory().getItem(5).getCount());
        } finally {
            Screen.altDown = false;
            mc.options.keyShift.setDown(false);
            mc.setScreen(null);
            p.getInventory().setItem(5, ItemStack.EMPTY);
            Track.remove(cart);
            Host.player(pos);
            Host.tick(1);
        }
    }
}
