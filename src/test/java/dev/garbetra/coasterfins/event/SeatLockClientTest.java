package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** SeatLockTicker on the client: the seat's LOCKED flag reaches the client, whose locked rider does not crouch. */
class SeatLockClientTest {

    @Test
    void aLockedRiderPressingSneakStaysUpright() {
        StandInLauncher.boot();
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.RED).get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setCreative(true);
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        p.setCreative(false);
        try {
            Host.tick(2);
            SeatEntity seat = assertInstanceOf(SeatEntity.class, mc.player.getVehicle());
            assertTrue(seat.getData(CFAttachments.LOCKED.get()), "the lowered bar's lock reaches the client's seat");

            // The sneak key: the client sneaks but stays upright; the server hears the sneak and keeps the rider.
            mc.options.keyShift.setDown(true);
            Host.tick(1);
            assertTrue(mc.player.isShiftKeyDown());
            assertEquals(Pose.STANDING, mc.player.getPose());
            Host.tick(1);
            assertTrue(p.isShiftKeyDown());
            assertSame(seat, mc.player.getVehicle());
            assertNotNull(p.getVehicle());
            mc.options.keyShift.setDown(false);
            Host.tick(1);

            // A creative rider of the same locked seat crouches at once, and is off the next tick.
            p.setCreative(true);
            Host.tick(1);
            mc.options.keyShift.setDown(true);
            Host.tick(1);
            assertEquals(Pose.CROUCHING, mc.player.getPose());
            assertSame(seat, mc.player.getVehicle());
            Host.tick(1);
            assertNull(p.getVehicle());
        } finally {
            mc.options.keyShift.setDown(false);
            Host.tick(1);
            Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            Host.player(pos);
            Host.tick(1);
        }
    }
}
