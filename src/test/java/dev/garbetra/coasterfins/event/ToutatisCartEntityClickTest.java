/*
 * Drives client-side clicks on a seat entity that a second player rides at a Toutatis cart,
 * checking that the clicking player's held item decides the outcome: a painter copies its three
 * colours onto the cart, a restraint selector sets the bar type, and an empty hand seats the
 * clicker in another free seat once creative. click finds the seat's client copy by id and sends
 * either interact or interactAt through the client game mode, returning the client's result.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;
import dev.garbetra.coasterfins.entity.OffsetSeatEntity;
import dev.garbetra.coasterfins.item.CartPainterItem;
import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Test;

/** A right click on an entity at a Toutatis cart (here another rider's seat), as the client makes it: paint, bars, a seat. */
class ToutatisCartEntityClickTest {

    /** The client's right click on the entity (its mirror), after the server's slots reached the client. */
    private static InteractionResult click(Entity onServer, boolean atPoint) {
        Host.tick(1);
        Minecraft mc = Minecraft.getInstance();
        // Entity ids match between a server entity and its client copy, so the server seat's id
        // finds the entity the client can click.
        Entity target = mc.level.getEntity(onServer.getId());
        // atPoint chooses interactAt with a hit point 0.2 above the entity's position, or plain
        // interact; the painter click uses interact and the later clicks use interactAt, so both
        // paths are covered.
        return atPoint
                ? mc.gameMode.interactAt(mc.player, target, new EntityHitResult(target, target.position().add(0, 0.2, 0)), InteractionHand.MAIN_HAND)
                : mc.gameMode.interact(mc.player, target, InteractionHand.MAIN_HAND);
    }

    @Test
    void clickingARidersSeatPaintsTheCartSetsItsBarsAndSeatsTheClickerInAFreeSlot() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.TOUTATIS_CART.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ToutatisCartBlockEntity cart = (ToutatisCartBlockEntity) Host.level().getBlockEntity(pos);
        // A second player gives the cart a seat entity to click; it is creative so the lowered
        // bars let it sit.
        ServerPlayer rider = new ServerPlayer(Host.level(), UUID.randomUUID(), "Rider");
        rider.setCreative(true);
        rider.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180f, 0f);
        Host.level().addFreshEntity(rider);
        try {
            // Using an empty hand on the cart's top seats the rider, which the next line checks by
            // its vehicle type.
            Host.useOn(rider, pos, Direction.UP, InteractionHand.MAIN_HAND);
            Entity seat = assertInstanceOf(OffsetSeatEntity.class, rider.getVehicle());

            ItemStack painter = new ItemStack(CFItems.CART_PAINTER.get());
            CartPainterItem.setColors(painter, 0x112233, 0x445566, 0x778899);
            p.setItemInHand(InteractionHand.MAIN_HAND, painter);
            assertTrue(click(seat, false).consumesAction());
            // The colours are compared in order: primary, secondary, tertiary.
            assertEquals(List.of(0x112233, 0x445566, 0x778899),
                    List.of(cart.getPrimaryColor(), cart.getSecondaryColor(), cart.getTertiaryColor()));

            ItemStack selector = new ItemStack(CFItems.RESTRAINT_SELECTOR.get());
            RestraintSelectorItem.setType(selector, RestraintBarType.T_BAR);
            p.setItemInHand(InteractionHand.MAIN_HAND, selector);
            assertTrue(click(seat, true).consumesAction());
            assertEquals(RestraintBarType.T_BAR, cart.getBarType());
            // Neither click may mount the clicker, though both reported a consumed action.
            assertNull(p.getVehicle(), "painting and setting bars seat nobody");

            // Empty-handed: the lowered bars keep a survival player out (the click still consumed); a creative one sits.
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            assertTrue(click(seat, true).consumesAction());
            assertNull(p.getVehicle());
            p.setCreative(true);
            assertTrue(click(seat, true).consumesAction());
            Entity mine = assertInstanceOf(OffsetSeatEntity.class, p.getVehicle());
            assertEquals(Optional.of(pos), mine.getData(CFAttachments.SEAT_POS.get()));
            // A position different from the rider's seat shows a second slot was chosen.
            assertNotEquals(seat.position(), mine.position(), "a free slot, not the rider's");
            // Two occupied seats: the rider's and the clicker's.
            assertEquals(2, cart.occupiedCount());
        } finally {
            // The rider is dismounted before being discarded, and both players leave their seats
            // before the cart block is removed.
            rider.stopRiding();
            rider.discard();
            p.stopRiding();
            Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            Host.player(pos);
            Host.tick(1);
        }
    }
}
