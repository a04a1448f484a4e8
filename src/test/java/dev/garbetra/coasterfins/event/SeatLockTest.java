package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** SeatLockTicker and SeatDismountHandler: a rider held by a lowered restraint bar stays seated. */
class SeatLockTest {

    @Test
    void riderUnderALoweredBarCannotGetOffButACreativeRiderCan() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.BLUE).get());
        p.setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        CoasterSeatBlockEntity be = (CoasterSeatBlockEntity) Host.level().getBlockEntity(pos);
        // With no link signal the bar is down: a survival player cannot sit, a creative one can.
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        assertNull(p.getVehicle());
        p.setCreative(true);
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        SeatEntity seat = assertInstanceOf(SeatEntity.class, p.getVehicle());
        p.setCreative(false);
        Host.tick(1);
        assertTrue(be.isBarDown());
        assertTrue(seat.getData(CFAttachments.LOCKED.get()));
        assertTrue(be.isOccupied());

        // Sneaking to get off: the dismount is cancelled.
        p.setShiftKeyDown(true);
        Host.tick(1);
        assertSame(seat, p.getVehicle());

        // In creative the same player gets off.
        p.setCreative(true);
        p.setShiftKeyDown(true);
        Host.tick(1);
        assertNull(p.getVehicle());
        p.setShiftKeyDown(false);
        p.setCreative(false);
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void aSeatNotTiedToACoasterSeatNeverLocks() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // A plain Create seat entity the player rides: no SEAT_POS, so the ticker leaves it unlocked.
        SeatEntity seat = new SeatEntity(Host.level());
        seat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        Host.level().addFreshEntity(seat);
        p.startRiding(seat, true);
        seat.setData(CFAttachments.LOCKED.get(), true);
        p.tick();
        assertFalse(seat.getData(CFAttachments.LOCKED.get()));
        p.stopRiding();
        assertNull(p.getVehicle());
        seat.discard();
    }
}
