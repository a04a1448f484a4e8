/*
 * Places a red coaster seat with its item and tests its restraint bar. A lowered bar keeps
 * survival players out and locks in creative ones; a link transmitter on the seat's frequency pair
 * lifts the bar, and losing the signal drops it and locks the rider. Ranges and frequencies arrive
 * through the seat-link payload or the seat-link menu, ranges are clamped, and ranges, power, bar
 * type and frequencies survive a save and load.
 */
package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.logic.StationLinkChannel;
import dev.garbetra.coasterfins.menu.SeatLinkMenu;
import dev.garbetra.coasterfins.network.OpenSeatLinkPayload;
import dev.garbetra.coasterfins.network.SetSeatLinkPayload;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFSounds;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** A coloured coaster seat placed with its item; sitting behind the restraint bar; the bar follows a link. */
class CoasterSeatTest {

    /**
     * Package-private so other tests can use it; the hand is emptied after placing so a later
     * click sits down rather than placing again.
     */
    static CoasterSeatBlockEntity placeSeat(ServerPlayer p, BlockPos pos) {
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.RED).get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return (CoasterSeatBlockEntity) Host.level().getBlockEntity(pos);
    }

    /**
     * Only sounds recorded from index from onward count, so older sounds from other tests don't
     * match.
     */
    private static boolean played(SoundEvent sound, int from) {
        var sounds = Host.level().sounds;
        return sounds.subList(from, sounds.size()).stream().anyMatch(s -> s.sound() == sound);
    }

    private static void click(ServerPlayer p, BlockPos pos) {
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
    }

    @Test
    void barDownKeepsSurvivalPlayersOutAndCreativeRidesLocked() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterSeatBlockEntity seat = placeSeat(p, pos);
        // A freshly placed seat starts with its bar down.
        assertTrue(seat.isBarDown());
        click(p, pos);
        assertNull(p.getVehicle(), "a lowered bar blocks a survival player");

        p.setCreative(true);
        click(p, pos);
        SeatEntity ride = assertInstanceOf(SeatEntity.class, p.getVehicle());
        assertEquals(Optional.of(pos), ride.getData(CFAttachments.SEAT_POS.get()));
        assertTrue(ride.getData(CFAttachments.LOCKED.get()));
        Host.player(pos);
    }

    @Test
    void linkTransmitterOnTheSeatsFrequencyLiftsTheBar() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterSeatBlockEntity seat = placeSeat(p, pos);
        // The seat-link screen sends the frequencies when it closes.
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 8, 64, Host.freqA(), Host.freqB()));
        StationLinkChannel tx = Host.transmitter(pos.offset(5, 0, 0), 15);
        int mark = Host.level().sounds.size();
        // One tick is enough for the seat to hear the transmitter and lift the bar.
        Host.tick(1);
        assertFalse(seat.isBarDown());
        assertTrue(played(CFSounds.BAR_OPEN.get(), mark));
        click(p, pos);
        SeatEntity ride = assertInstanceOf(SeatEntity.class, p.getVehicle());
        // With the bar up the creative player rides unlocked.
        assertFalse(ride.getData(CFAttachments.LOCKED.get()));

        // The signal goes: the bar drops, the close sound plays and the rider is locked in.
        mark = Host.level().sounds.size();
        tx.setPower(0);
        Host.tick(1);
        assertTrue(seat.isBarDown());
        assertTrue(played(CFSounds.BAR_CLOSE.get(), mark));
        assertTrue(ride.getData(CFAttachments.LOCKED.get()));
        p.stopRiding();
        // stopRiding does nothing while the rider is locked.
        assertSame(ride, p.getVehicle(), "a locked rider stays seated");
        // The transmitter is detached because every test's seat listens on the same frequency
        // pair.
        tx.detach();
        p.setCreative(true);
        Host.player(pos);
    }

    @Test
    void barOnlyReceivesFromTransmittersInRangeAndRangesAreClamped() {
        BlockPos pos = Host.freshPos();
        CoasterSeatBlockEntity seat = placeSeat(Host.player(pos), pos);
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 4, 20, Host.freqA(), Host.freqB()));
        StationLinkChannel far = Host.transmitter(pos.offset(30, 0, 0), 15);
        Host.tick(1);
        assertTrue(seat.isBarDown(), "past the max range");
        // The closest transmitter is reported at 30 blocks, its offset east, beyond the max range
        // of 20.
        assertEquals(30, seat.getDistanceToClosest(), 1e-6);
        far.detach();
        StationLinkChannel near = Host.transmitter(pos.offset(19, 0, 0), 1);
        Host.tick(1);
        // 19 blocks is just inside the max range of 20, and the power-1 signal still lifts the
        // bar.
        assertFalse(seat.isBarDown(), "a weak signal just inside max range still rounds up to 1");
        // Frequencies cleared: the seat hears no transmitter, so none is reported near it.
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 4, 20, ItemStack.EMPTY, ItemStack.EMPTY));
        Host.tick(1);
        // With no frequencies the reported distance falls back to RANGE_LIMIT.
        assertEquals(CoasterSeatBlockEntity.RANGE_LIMIT, seat.getDistanceToClosest(), 1e-6);
        near.detach();

        // A min of 100 above a max of 20 raises the max to 100.
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 100, 20, Host.freqA(), Host.freqB()));
        assertEquals(100, seat.getMaxRange(), "max never below min");
        // Clamping traced: a min of 0 becomes 1, and a max of 999 becomes 256.
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 0, 999, Host.freqA(), Host.freqB()));
        assertEquals(1, seat.getMinRange());
        assertEquals(256, seat.getMaxRange());
    }

    @Test
    void linkMenuCommitsGhostFrequenciesOnClose() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterSeatBlockEntity seat = placeSeat(p, pos);
        // The open payload puts a SeatLinkMenu on the player, holding this very seat.
        PacketDistributor.sendToServer(new OpenSeatLinkPayload(pos));
        SeatLinkMenu menu = assertInstanceOf(SeatLinkMenu.class, p.containerMenu);
        assertSame(seat, menu.contentHolder);
        // The last two menu slots take the frequencies; a pickup click with an item carried sets a
        // slot, and the carried stack is cleared before closing.
        int ghost = menu.slots.size() - 2;
        menu.setCarried(Host.freqA());
        menu.clicked(ghost, 0, ClickType.PICKUP, p);
        menu.setCarried(Host.freqB());
        menu.clicked(ghost + 1, 0, ClickType.PICKUP, p);
        menu.setCarried(ItemStack.EMPTY);
        p.closeContainer();
        // The seat only reacts to this transmitter if closing the menu committed the two
        // frequencies, so a lifted bar is the proof.
        StationLinkChannel tx = Host.transmitter(pos.offset(3, 0, 0), 15);
        Host.tick(1);
        assertFalse(seat.isBarDown());
        tx.detach();
    }

    @Test
    void restraintSelectorWorksOnALockedSeatAndSettingsSurviveSaveAndLoad() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterSeatBlockEntity seat = placeSeat(p, pos);
        ItemStack selector = new ItemStack(CFItems.RESTRAINT_SELECTOR.get());
        // The selector is set to T_BAR and clicked on a seat whose bar is still down; the type
        // changes anyway.
        RestraintSelectorItem.setType(selector, RestraintBarType.T_BAR);
        p.setItemInHand(InteractionHand.MAIN_HAND, selector);
        click(p, pos);
        assertEquals(RestraintBarType.T_BAR, seat.getBarType());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Ranges 12 and 40 with a transmitter three blocks away, powered for one tick, so the seat
        // is powered when saved.
        PacketDistributor.sendToServer(new SetSeatLinkPayload(pos, 12, 40, Host.freqA(), Host.freqB()));
        StationLinkChannel tx = Host.transmitter(pos.offset(3, 0, 0), 15);
        Host.tick(1);
        var regs = Host.level().registryAccess();
        CoasterSeatBlockEntity loaded = new CoasterSeatBlockEntity(pos, seat.getBlockState());
        // The copy is loaded before the transmitter is detached, and from the save alone it must
        // report the ranges, the powered state, the bar type and the second frequency.
        loaded.loadWithComponents(seat.saveWithFullMetadata(regs), regs);
        tx.detach();
        assertEquals(12, loaded.getMinRange());
        assertEquals(40, loaded.getMaxRange());
        assertTrue(loaded.isPowered());
        assertEquals(RestraintBarType.T_BAR, loaded.getBarType());
        // isSameItem compares only the item, not the stack's count or components.
        assertTrue(ItemStack.isSameItem(Host.freqB(), loaded.frequencyLast()));
    }
}
