/*
 * Tests the station block through a live player and its menu. The station item picks a span on the
 * track, the menu's ghost slots set link frequencies, and a linked coaster seat listens to the
 * occupancy channel. The second test covers the dispatch payload and its clamps. It also checks
 * the timed dropping of the bars and occupied channels while the weight meets the threshold, and
 * save and load. setRow opens and closes the menu for each row, and seatOn links a seat to freqA
 * and freqB, the pair the occupied row is given first.
 */
package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.menu.StationMenu;
import dev.garbetra.coasterfins.network.SetSeatLinkPayload;
import dev.garbetra.coasterfins.network.SetStationDispatchPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The station opens its menu, its ghost slots set the link channels, and the channels transmit occupancy. */
class StationTest {

    /**
     * Places the station and empties the hand. It ticks once so the block entity has run before it
     * is returned.
     */
    private static StationBlockEntity placeStation(ServerPlayer p, BlockPos pos) {
        Host.place(p, pos, CFItems.STATION.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.tick(1);
        return (StationBlockEntity) Host.level().getBlockEntity(pos);
    }

    /** Through the station menu: frequency A+B on the given channel row. */
    private static void setRow(ServerPlayer p, BlockPos pos, int row, ItemStack first, ItemStack second) {
        // Uses the station's top face to open the menu, then checks that the menu is a StationMenu
        // whose content holder is this block entity.
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        StationMenu menu = assertInstanceOf(StationMenu.class, p.containerMenu);
        assertSame(Host.level().getBlockEntity(pos), menu.contentHolder);
        // The last 8 slots are ghost slots, two per row, so row r's pair starts at slots.size() -
        // 8 + 2r; with 40 slots, row 1 uses slots 34 and 35. Each slot is clicked with a stack
        // carried, and the cursor is emptied before closing.
        int ghost = menu.slots.size() - 8 + row * 2;
        menu.setCarried(first);
        menu.clicked(ghost, 0, ClickType.PICKUP, p);
        menu.setCarried(second);
        menu.clicked(ghost + 1, 0, ClickType.PICKUP, p);
        menu.setCarried(ItemStack.EMPTY);
        p.closeContainer();
    }

    /**
     * Places a seat with the seat test's helper and links it by payload to freqA and freqB, the
     * pair the occupied row is set to first.
     */
    private static CoasterSeatBlockEntity seatOn(ServerPlayer p, BlockPos pos) {
        CoasterSeatBlockEntity seat = CoasterSeatTest.placeSeat(p, pos);
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 8, 64, Host.freqA(), Host.freqB()));
        return seat;
    }

    @Test
    void stationOnPickedTrackOpensItsMenuAndItsChannelTellsALinkedSeatWhenACartIsIn() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        BlockPos a = pos.offset(-6, 1, 6), b = pos.offset(6, 1, 6);
        CoasterPathEdge edge = Track.straight(a, b);
        // The station item picks the two ends of the station span on the track; placing the station binds it.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.STATION.get()));
        // Each pass looks at a track point, first x-4 and then x+5, and uses the item to record
        // one end of the station span.
        for (int dx : new int[] {-4, 5}) {
            Host.lookAt(p, Vec3.atCenterOf(pos.offset(dx, 1, 6)));
            p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        }
        p.setYRot(180f);
        p.setXRot(0f);
        StationBlockEntity station = placeStation(p, pos);
        assertTrue(station.hasSpan());

        setRow(p, pos, StationBlockEntity.CH_OCCUPIED, Host.freqA(), Host.freqB());
        assertTrue(ItemStack.isSameItem(Host.freqA(), station.channel(StationBlockEntity.CH_OCCUPIED).first()));

        // Stone directly below the seat's spot gives the seat a block beneath it.
        Host.level().setBlock(pos.offset(3, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        CoasterSeatBlockEntity seat = seatOn(p, pos.offset(3, 0, 0));
        // With no cart present, two ticks leave the seat with its bar down.
        Host.tick(2);
        assertTrue(seat.isBarDown());

        // A cart stops in the station: the occupied channel goes on and the seat's bar lifts.
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(pos.offset(0, 1, 6)));
        // The cart sits at x+0, inside the span from x-4 to x+5. Three ticks later the occupied
        // channel is at 15 and the seat's bar is up.
        Host.tick(3);
        assertEquals(15, station.channel(StationBlockEntity.CH_OCCUPIED).power());
        assertFalse(seat.isBarDown());

        // Moving the channel to another frequency takes it out of the old one's group.
        setRow(p, pos, StationBlockEntity.CH_OCCUPIED, Host.freqB(), Host.freqA());
        // Swapping the pair to freqB then freqA moves the channel's frequency. One tick later the
        // seat, still on freqA and freqB, has its bar down again.
        Host.tick(1);
        assertTrue(seat.isBarDown(), "a receiver on the old frequency no longer hears the station");

        // The cart leaves: the channel goes off and the bar drops.
        Track.remove(cart);
        // Once the cart is removed, the channel power is 0 within two ticks.
        Host.tick(2);
        assertEquals(0, station.channel(StationBlockEntity.CH_OCCUPIED).power());
        Track.graph().removeEdge(edge);
        Host.player(pos);
    }

    @Test
    void dispatchSettingsAreClampedAndDropBarsThenOccupiedAfterTheDwell() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        StationBlockEntity station = placeStation(p, pos);
        setRow(p, pos, StationBlockEntity.CH_OCCUPIED, Host.freqA(), Host.freqB());
        setRow(p, pos, StationBlockEntity.CH_BARS, Host.freqB(), Host.freqA());

        // Out-of-range values are clamped: threshold 99 becomes 15, delay 20 becomes 15 and
        // cooldown -1 becomes 0.
        PacketDistributor.sendToServer(new SetStationDispatchPayload(pos, true, 99, 20, -1));
        assertEquals(List.of(true, 15, 15, 0), List.of(station.isDispatchEnabled(), station.getDispatchThreshold(),
                station.getDispatchDelaySeconds(), station.getDispatchCooldownSeconds()));

        // Threshold 3, 2 s dwell, no cooldown: bars drop after 20 ticks at weight, occupied after 40, then jammed.
        PacketDistributor.sendToServer(new SetStationDispatchPayload(pos, true, 3, 2, 0));
        int occ = StationBlockEntity.CH_OCCUPIED, bars = StationBlockEntity.CH_BARS;
        // Each setOccupied call here stands for one tick of occupancy at the given weight. Weight
        // 2 is below threshold 3, so both channels stay at 15.
        station.setOccupied(true, 2);
        assertEquals(15, station.channel(occ).power());
        assertEquals(15, station.channel(bars).power());
        // Twenty calls at weight 3 meet the threshold and drop the bars channel while occupied
        // stays on. Twenty more, 40 in all, matching the 2 s dwell at 20 ticks a second, drop
        // occupied too.
        for (int i = 0; i < 20; i++) station.setOccupied(true, 3);
        assertEquals(15, station.channel(occ).power());
        assertEquals(0, station.channel(bars).power());
        for (int i = 0; i < 20; i++) station.setOccupied(true, 3);
        assertEquals(0, station.channel(occ).power());
        // A lighter cart does not bring occupied back. Only setOccupied(false, 0) clears the jam,
        // after which the next occupancy turns the channel on.
        station.setOccupied(true, 1);
        assertEquals(0, station.channel(occ).power(), "jammed until the station empties");
        station.setOccupied(false, 0);
        station.setOccupied(true, 1);
        assertEquals(15, station.channel(occ).power());

        var regs = Host.level().registryAccess();
        // Loads a fresh entity from the full save and expects the second payload's settings and
        // the bars row's first frequency.
        StationBlockEntity loaded = new StationBlockEntity(station.getType(), pos, station.getBlockState());
        loaded.loadWithComponents(station.saveWithFullMetadata(regs), regs);
        assertEquals(List.of(true, 3, 2, 0), List.of(loaded.isDispatchEnabled(), loaded.getDispatchThreshold(),
                loaded.getDispatchDelaySeconds(), loaded.getDispatchCooldownSeconds()));
        assertTrue(ItemStack.isSameItem(Host.freqB(), loaded.channel(bars).first()));
        // Leaves the original station unoccupied at the end.
        station.setOccupied(false, 0);
    }
}
