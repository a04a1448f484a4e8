package dev.garbetra.coasterfins.item;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;
import dev.garbetra.coasterfins.network.SetPainterColorsPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The cart painter: colours chosen on its screen, painting a cart's cladding, copying it back. */
class CartPainterItemTest {

    @Test
    void chosenColoursPaintTheCartAndSneakingCopiesThemBack() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.TOUTATIS_CART.get());
        ToutatisCartBlockEntity cart = (ToutatisCartBlockEntity) Host.level().getBlockEntity(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.CART_PAINTER.get()));

        // The painter screen sends the colours (alpha bits are dropped), then the player clicks the cart.
        PacketDistributor.sendToServer(new SetPainterColorsPayload(true, 0xFF112233, 0x445566, 0x778899));
        assertTrue(Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(0x112233, cart.getPrimaryColor());
        assertEquals(0x445566, cart.getSecondaryColor());
        assertEquals(0x778899, cart.getTertiaryColor());

        // A fresh painter (default palette) used sneaking takes the cart's colours and leaves the cart as it is.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.CART_PAINTER.get()));
        p.setShiftKeyDown(true);
        assertTrue(Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND).consumesAction());
        ItemStack held = p.getMainHandItem();
        assertEquals(0x112233, CartPainterItem.getPrimary(held));
        assertEquals(0x445566, CartPainterItem.getSecondary(held));
        assertEquals(0x778899, CartPainterItem.getTertiary(held));
        assertEquals(0x112233, cart.getPrimaryColor());

        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void painterOnAPlainBlockPassesAndTheScreenOnlyChangesAPainter() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ItemStack painter = new ItemStack(CFItems.CART_PAINTER.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, painter);
        assertEquals(InteractionResult.PASS, Host.useOn(p, pos.below(), Direction.UP, InteractionHand.MAIN_HAND));
        assertEquals(0xA9814E, CartPainterItem.getPrimary(painter));

        // Colours for the off hand while the off hand holds no painter: nothing changes.
        ItemStack other = new ItemStack(CFItems.RESTRAINT_SELECTOR.get());
        p.setItemInHand(InteractionHand.OFF_HAND, other);
        PacketDistributor.sendToServer(new SetPainterColorsPayload(false, 1, 2, 3));
        assertFalse(other.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA));
        assertEquals(0xE0C68C, CartPainterItem.getSecondary(painter));
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }
}
