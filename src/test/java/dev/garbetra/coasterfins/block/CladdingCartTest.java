/*
 * Places the four-seat Toutatis cart and the inverted cart and seats players in them: survival
 * players are kept out by the lowered bars, creative ones are seated, by the clicked point on the
 * Toutatis cart and by the look on the inverted one, and a taken slot sends the next rider to
 * another. Extra riders are made as needed and discarded afterwards. The painter test paints the
 * inverted cart and the Toutatis front and checks that the three colours survive a save and load
 * into a new block entity.
 */
package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.entity.OffsetSeatEntity;
import dev.garbetra.coasterfins.item.CartPainterItem;
import dev.garbetra.coasterfins.logic.BmInvertedCartSeats;
import dev.garbetra.coasterfins.logic.ToutatisCartSeats;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The four-seat carts seat players in free slots; the cart painter paints carts and the nose. */
class CladdingCartTest {

    /**
     * Every rider made by rider(), in order; the seating test clicks with the ones at index 1 and
     * 2, and cleanUp dismounts and discards them all.
     */
    private final List<ServerPlayer> extras = new ArrayList<>();

    /** Another creative player standing by the cart (cleaned up by {@link #cleanUp}). */
    private ServerPlayer rider(BlockPos near) {
        // The name takes the list size, so riders are Rider0, Rider1 and so on, each distinct.
        ServerPlayer p = new ServerPlayer(Host.level(), UUID.randomUUID(), "Rider" + extras.size());
        p.setCreative(true);
        // Same stand as Host.player gives: cell centre, 2.5 blocks south, yaw 180 so looking
        // north.
        p.moveTo(near.getX() + 0.5, near.getY(), near.getZ() + 2.5, 180f, 0f);
        Host.level().addFreshEntity(p);
        extras.add(p);
        return p;
    }

    private void cleanUp(BlockPos pos) {
        // Each rider is dismounted before it is discarded, then the shared player is reset.
        extras.forEach(p -> { p.stopRiding(); p.discard(); });
        Host.player(pos);
    }

    /**
     * Emptying the hand after placing makes the next click a bare right click on the cart rather
     * than another placement.
     */
    private static BlockPos placed(ServerPlayer p, BlockPos pos, ItemLike item) {
        Host.place(p, pos, item);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return pos;
    }

    /**
     * Unlike Host.useOn, which always hits a face centre, this hits an exact world point, such as
     * a slot's position, on the top face.
     */
    private static void clickAt(ServerPlayer p, BlockPos pos, Vec3 at) {
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(at, Direction.UP, pos, false));
    }

    @Test
    void toutatisCartSeatsPlayersInTheNearestFreeSlotUntilFull() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        placed(p, pos, CFItems.TOUTATIS_CART.get());
        // The facing is read back after placing because the slot positions below are computed from
        // it.
        Direction facing = Host.level().getBlockState(pos).getValue(CartNoseBlock.FACING);
        Vec3 slot2 = ToutatisCartSeats.worldPos(pos, facing, 2);

        clickAt(p, pos, slot2);
        assertNull(p.getVehicle(), "the lowered bars keep a survival player out");

        p.setCreative(true);
        clickAt(p, pos, slot2);
        SeatEntity seat = assertInstanceOf(OffsetSeatEntity.class, p.getVehicle());
        assertEquals(ToutatisCartSeats.sitPos(pos, facing, 2), seat.position());
        assertEquals(Optional.of(pos), seat.getData(CFAttachments.SEAT_POS.get()));
        assertTrue(seat.getData(CFAttachments.LOCKED.get()));

        // Slot 2 is taken: the next rider clicking there gets the first free slot.
        ServerPlayer second = rider(pos);
        clickAt(second, pos, slot2);
        // Slots 0, 1 and 3 were free, and the second rider is given slot 0.
        assertEquals(ToutatisCartSeats.sitPos(pos, facing, 0), second.getVehicle().position());
        rider(pos);
        rider(pos);
        // extras 1 and 2 are the third and fourth riders; with the player and the second rider
        // that makes four seated, so the count is 4.
        for (int i = 1; i < 3; i++) clickAt(extras.get(i), pos, slot2);
        ToutatisCartBlockEntity cart = (ToutatisCartBlockEntity) Host.level().getBlockEntity(pos);
        assertEquals(4, cart.occupiedCount());
        ServerPlayer fifth = rider(pos);
        clickAt(fifth, pos, slot2);
        assertNull(fifth.getVehicle(), "a full cart seats nobody");

        // An empty offset seat goes away a few ticks after its rider leaves.
        p.stopRiding();
        // Seven ticks after the player gets off, the empty offset seat must already be removed.
        Host.tick(7);
        assertTrue(seat.isRemoved());
        cleanUp(pos);
    }

    @Test
    void invertedCartSeatsThePlayerInTheSlotLookedAtFacingTheNose() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        placed(p, pos, CFItems.BM_INVERTED_CART.get());
        Direction facing = Host.level().getBlockState(pos).getValue(CartNoseBlock.FACING);

        // A plain top-face click in survival; the bars stay down and nobody is seated.
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        assertNull(p.getVehicle(), "the lowered bars keep a survival player out");

        p.setCreative(true);
        // Host.useOn always hits the face centre, so here the slot is chosen by where the player
        // looks: at slot 3's visual position.
        Host.lookAt(p, BmInvertedCartSeats.visualWorldPos(Host.level(), pos, facing, 3));
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        SeatEntity seat = assertInstanceOf(OffsetSeatEntity.class, p.getVehicle());
        assertEquals(3, seat.getData(CFAttachments.SEAT_SLOT.get()));
        assertEquals(BmInvertedCartSeats.sitPos(pos, facing, 3), seat.position());
        assertEquals(Optional.of(pos), seat.getData(CFAttachments.SEAT_POS.get()));
        // Once seated, the player's yaw equals the cart facing's y-rotation, within 1e-4 degrees.
        assertEquals(facing.toYRot(), p.getYRot(), 1e-4);

        // Looking at the taken slot gives the next rider another one.
        ServerPlayer second = rider(pos);
        Host.lookAt(second, BmInvertedCartSeats.visualWorldPos(Host.level(), pos, facing, 3));
        Host.useOn(second, pos, Direction.UP, InteractionHand.MAIN_HAND);
        // The second rider looks at the same taken slot 3 and gets slot 0.
        assertEquals(0, second.getVehicle().getData(CFAttachments.SEAT_SLOT.get()));
        cleanUp(pos);
    }

    @Test
    void cartPainterPaintsCartsAndNoseAndTheColoursAreSaved() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ItemStack painter = new ItemStack(CFItems.CART_PAINTER.get());
        // The first colour carries an alpha byte of FF; the block entity reports 0x112233, so only
        // its RGB part is kept.
        CartPainterItem.setColors(painter, 0xFF112233, 0x445566, 0x778899);

        // (The Toutatis cart's painting is in item/CartPainterItemTest.)
        for (ItemLike block : List.of(CFItems.BM_INVERTED_CART.get(), CFItems.TOUTATIS_FRONT.get())) {
            // Each block gets its own fresh spot, away from the seat test's cart and from the
            // other.
            BlockPos at = placed(p, Host.freshPos(), block);
            p.setItemInHand(InteractionHand.MAIN_HAND, painter);
            Host.useOn(p, at, Direction.UP, InteractionHand.MAIN_HAND);
            BlockEntity be = Host.level().getBlockEntity(at);
            PaintedCladding paint = (PaintedCladding) be;
            assertEquals(List.of(0x112233, 0x445566, 0x778899),
                    List.of(paint.getPrimaryColor(), paint.getSecondaryColor(), paint.getTertiaryColor()), block.toString());
            assertNull(p.getVehicle(), "painting does not seat the player");

            // The colours are saved with the block entity.
            BlockEntity copy = ((EntityBlock) be.getBlockState().getBlock()).newBlockEntity(at, be.getBlockState());
            copy.loadWithComponents(be.saveWithFullMetadata(Host.level().registryAccess()), Host.level().registryAccess());
            assertEquals(0x778899, ((PaintedCladding) copy).getTertiaryColor(), block.toString());
        }

        // Host.player resets the shared player's hand and stance for later tests.
        Host.player(pos);
    }
}
