/*
 * Drives the cart support rivet screen from the client side. The blank tool used on a cart opens
 * the screen bound to that cart's id. Widgets are found by translation key and operated, and
 * CartSupportRivets.snapshot reads what the server holds for the cart. The rivet is placed only
 * when the placed button is pressed, which takes one rivet from the inventory; after that, each
 * change moves it at once. The finally block clears the slot and removes the cart even when an
 * assertion fails.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.CartSupportRivets;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The cart support tool on a cart opens the rivet screen; placing and moving the rivet reach the cart. */
class CartSupportRivetScreenTest {

    @Test
    void blankToolOnACartOpensTheRivetScreenWhichPlacesAndMovesTheRivet() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(pos.offset(0, 0, -3)));
        // Two rivets in slot 5 let the test see that placing consumes exactly one.
        p.getInventory().setItem(5, new ItemStack(CFItems.SUPPORT_RIVET.get(), 2));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.CART_SUPPORT_TOOL.get()));
        try {
            // Uses the tool on the centre block of the cart's plot, top face, in the main hand.
            Gui.useOn(cart.getPlot().getCenterBlock(), Direction.UP, InteractionHand.MAIN_HAND);
            Screen screen = assertInstanceOf(CartSupportRivetScreen.class, Gui.screen());
            assertEquals(cart.getUniqueId(), ((CartSupportRivetScreen) screen).cartId);

            // Set up before placing: nothing reaches the cart until "placed" is pressed. Offset x -16..16 -> +2.
            Gui.slide(Gui.widget("menu.coasterfins.cart_support.offset_x"), 18 / 32.0);
            assertFalse(CartSupportRivets.snapshot(Host.level(), cart).placed());
            Gui.press(Gui.widget("menu.coasterfins.cart_support.placed"));
            CartSupportRivets.Snapshot placed = CartSupportRivets.snapshot(Host.level(), cart);
            assertTrue(placed.placed());
            assertEquals(2.0, placed.ox(), 1e-9);
            assertEquals(1, p.getInventory().getItem(5).getCount(), "placing takes a rivet");

            // Once placed, each change moves it; the server's answer updates the same screen.
            Gui.press(Gui.widget("menu.coasterfins.cart_support.face"));
            // 90/359 of the 0..359 range is rotation 90. The same screen object is still open
            // after the server's reply.
            Gui.slide(Gui.widget("menu.coasterfins.cart_support.rotation"), 90 / 359.0);
            CartSupportRivets.Snapshot moved = CartSupportRivets.snapshot(Host.level(), cart);
            assertNotEquals(placed.face(), moved.face());
            assertEquals(90, moved.rotation());
            assertSame(screen, Gui.screen());
            Gui.press(Gui.widget("gui.done"));
        } finally {
            p.getInventory().setItem(5, ItemStack.EMPTY);
            Track.remove(cart);
            Host.player(pos);
        }
    }
}
