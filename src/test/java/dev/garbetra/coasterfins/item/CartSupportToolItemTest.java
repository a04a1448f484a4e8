/*
 * Exercises the cart support tool through CartSupportToolUsePayload, which carries a cart's id and
 * a PASTE or COPY action. Paste puts the tool's preset onto the cart as a support rivet, taking
 * one rivet from the inventory the first time; copy reads the cart's rivet into a blank tool.
 * Refusals report a message, or nothing at all for a cart out of reach. CartSupportRivets.snapshot
 * reads what is on the cart for comparison, and the inventory is emptied after each test.
 */
package dev.garbetra.coasterfins.item;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.CartSupportRivets;
import dev.garbetra.coasterfins.network.CartSupportToolUsePayload;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cart support tool: paste its preset as a support rivet onto a cart, copy a cart's rivet into the tool. */
class CartSupportToolItemTest {

    /**
     * Fills the main inventory slots with empty stacks after each test so leftover rivets do not
     * carry over into the next.
     */
    @AfterEach
    void emptyInventory() {
        Arrays.fill(Host.player(BlockPos.ZERO).getInventory().items, ItemStack.EMPTY);
    }

    @Test
    void presetIsPastedOntoACartAndCopiedBackFromIt() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(pos.offset(0, 0, -3)));
        ItemStack tool = new ItemStack(CFItems.CART_SUPPORT_TOOL.get());
        CartSupportToolItem.writePreset(tool, new CartSupportRivets.Snapshot(true, 0.25, 1.0, -0.5, Direction.NORTH, 450));
        p.setItemInHand(InteractionHand.MAIN_HAND, tool);
        // Two rivets sit in slot 5, so one charged paste leaves one.
        p.getInventory().setItem(5, new ItemStack(CFItems.SUPPORT_RIVET.get(), 2));

        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), CartSupportToolUsePayload.PASTE));
        Host.assertMessage(p, "message.coasterfins.cart_support.pasted");
        assertEquals(1, p.getInventory().getItem(5).getCount());
        CartSupportRivets.Snapshot placed = CartSupportRivets.snapshot(Host.level(), cart);
        // A rotation of 450 comes back as 90, one full turn of 360 removed.
        assertEquals(new CartSupportRivets.Snapshot(true, 0.25, 1.0, -0.5, Direction.NORTH, 90), placed);

        // Pasting again moves the existing rivet and charges nothing.
        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), CartSupportToolUsePayload.PASTE));
        // Still one rivet left, so the move took none.
        assertEquals(1, p.getInventory().getItem(5).getCount());

        // A blank tool copies the cart's rivet; the copy glints.
        ItemStack blank = new ItemStack(CFItems.CART_SUPPORT_TOOL.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, blank);
        // The blank tool does not glint before the copy.
        assertFalse(blank.getItem().isFoil(blank));
        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), CartSupportToolUsePayload.COPY));
        Host.assertMessage(p, "message.coasterfins.cart_support.copied");
        assertEquals(placed, CartSupportToolItem.readPreset(blank));
        assertTrue(blank.getItem().isFoil(blank));
        Track.remove(cart);
    }

    @Test
    void pasteAndCopyRefuseWhatTheyCannotDo() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(pos.offset(0, 0, -3)));
        ItemStack tool = new ItemStack(CFItems.CART_SUPPORT_TOOL.get());
        // This tool holds no preset yet.
        p.setItemInHand(InteractionHand.MAIN_HAND, tool);

        // Nothing to copy on a bare cart; nothing to paste from a blank tool.
        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), CartSupportToolUsePayload.COPY));
        Host.assertMessage(p, "message.coasterfins.cart_support.no_rivet");
        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), CartSupportToolUsePayload.PASTE));
        Host.assertMessage(p, "message.coasterfins.cart_support.no_preset");

        // A survival player without a support rivet cannot place one; offsets beyond 16 are clamped in the preset.
        CartSupportToolItem.writePreset(tool, new CartSupportRivets.Snapshot(true, 40, 0, -40, Direction.UP, -90));
        // Offsets are clamped to 16 each way, so 40 becomes 16 and -40 becomes -16, while 0 stays;
        // a rotation of -90 comes back as 270.
        assertEquals(new CartSupportRivets.Snapshot(true, 16, 0, -16, Direction.UP, 270), CartSupportToolItem.readPreset(tool));
        // No rivet was added to the inventory in this test and the player is not creative, so the
        // paste fails.
        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), CartSupportToolUsePayload.PASTE));
        Host.assertMessage(p, "message.coasterfins.cart_support.failed");
        assertFalse(CartSupportRivets.snapshot(Host.level(), cart).placed());

        // A cart beyond reach (24 blocks) is ignored.
        int shown = p.displayedMessages.size();
        // The cart moves 30 blocks along z from the player's spot, beyond the 24-block reach.
        Track.moveTo(cart, Vec3.atCenterOf(pos.offset(0, 0, -30)));
        // Creative, so a missing rivet is not what blocks the paste; only the distance is tested.
        p.setCreative(true);
        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), CartSupportToolUsePayload.PASTE));
        assertEquals(shown, p.displayedMessages.size());
        assertFalse(CartSupportRivets.snapshot(Host.level(), cart).placed());
        p.setCreative(false);
        Track.remove(cart);
    }
}
