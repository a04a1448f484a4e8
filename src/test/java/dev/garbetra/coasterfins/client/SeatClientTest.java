/*
 * Sits the player on a placed seat, then watches the seat's restraint bar on the client's own
 * block entity. The bar starts fully down; once a link payload sets the seat's frequencies and a
 * transmitter on them is powered, it rises at a fixed rate per tick, and part ticks interpolate
 * between ticks. Riding, the transmitter and the seat are all undone at the end.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.logic.StationLinkChannel;
import dev.garbetra.coasterfins.network.SetSeatLinkPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The seat on the client: its restraint bar eases open when a link signal reaches the seat. */
class SeatClientTest {

    @Test
    void theBarEasesUpOnTheClientOnceALinkPowersTheSeat() {
        StandInLauncher.boot();
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.ORANGE).get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setCreative(true);
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        p.setCreative(false);
        Host.tick(2);
        // The vehicle is read from the client's player, so this shows the sit reached the client,
        // not just the server.
        assertInstanceOf(SeatEntity.class, mc.player.getVehicle());

        // Down from the start (no animation on load); a transmitter on the seat's frequency lifts it by 0.08 a tick.
        CoasterSeatBlockEntity bar = (CoasterSeatBlockEntity) mc.level.getBlockEntity(pos);
        // barProgress takes a partial tick; at 1f it gives the value for the end of the current
        // tick.
        assertEquals(1f, bar.barProgress(1f));
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 1, 16, Host.freqA(), Host.freqB()));
        // A transmitter three blocks east at strength 15, from the test host.
        StationLinkChannel tx = Host.transmitter(pos.offset(3, 0, 0), 15);
        Host.tick(1);
        float first = bar.barProgress(1f);
        Host.tick(1);
        // Two readings one tick apart differ by the rate: first - next = 0.08.
        assertEquals(0.08f, first - bar.barProgress(1f), 1e-4);
        // Halfway through the tick the bar is halfway between the two ticks' values: the current
        // value plus half of 0.08.
        assertEquals(bar.barProgress(1f) + 0.04f, bar.barProgress(0.5f), 1e-4);
        Host.tick(14);
        // Sixteen ticks at 0.08 could cover 1.28, more than the full travel of 1, so an exact 0
        // shows the progress stops there and does not go below.
        assertEquals(0f, bar.barProgress(1f));
        p.stopRiding();
        tx.detach();
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Host.player(pos);
    }
}
