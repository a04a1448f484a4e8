package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.logic.StationLinkChannel;
import dev.garbetra.coasterfins.network.SetSeatLinkPayload;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** PlayerDismountMixin and SeatEntityMixin: locked riders do not try to get off; the mod's seats outlive Create's rules. */
class SeatMixinsTest {

    @Test
    void sneakingOnALockedSeatIsNoWishToGetOffButOnAnOpenOneItIs() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.GREEN).get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setCreative(true);
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        SeatEntity seat = assertInstanceOf(SeatEntity.class, p.getVehicle());
        p.setCreative(false);
        Host.tick(1);
        assertTrue(seat.getData(CFAttachments.LOCKED.get()));

        // Locked: the game never takes the sneak as a dismount, so it neither gets off nor drops the sneak.
        p.setShiftKeyDown(true);
        Host.tick(3);
        assertSame(seat, p.getVehicle());
        assertTrue(p.isShiftKeyDown());

        // A transmitter on the seat's frequency lifts the bar: the same sneak gets the rider off.
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 1, 16, Host.freqA(), Host.freqB()));
        StationLinkChannel tx = Host.transmitter(pos.offset(3, 0, 0), 15);
        Host.tick(2);
        assertNull(p.getVehicle());
        assertFalse(p.isShiftKeyDown());
        tx.detach();
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Host.player(pos);
    }

    @Test
    void aSeatTaggedWithASeatPositionStaysOffSeatBlocksAndGoesFiveTicksAfterItEmpties() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        SeatEntity ridden = seat(pos), empty = seat(pos.east());
        p.startRiding(ridden, true);
        // No seat block under either: Create's own tick would remove both at once.
        Host.tick(5);
        assertFalse(empty.isRemoved());
        Host.tick(1);
        assertTrue(empty.isRemoved(), "empty past five ticks");
        Host.tick(10);
        assertFalse(ridden.isRemoved());
        assertSame(ridden, p.getVehicle());
        p.stopRiding();
        Host.tick(1);
        assertTrue(ridden.isRemoved());
        Host.player(pos);
    }

    static SeatEntity seat(BlockPos pos) {
        SeatEntity seat = new SeatEntity(Host.level());
        seat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        seat.setData(CFAttachments.SEAT_POS.get(), Optional.of(pos));
        Host.level().addFreshEntity(seat);
        return seat;
    }
}
