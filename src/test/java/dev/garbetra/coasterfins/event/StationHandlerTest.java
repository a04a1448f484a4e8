package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Station spans picked with the station item (StationClickHandler), bound when the station is placed, and the
 * occupancy StationHandler reports each tick into the station's link channels.
 */
class StationHandlerTest {
    private static final int OCC = StationBlockEntity.CH_OCCUPIED, WEIGHT = StationBlockEntity.CH_WEIGHT,
            PRE = StationBlockEntity.CH_PRE;

    @Test
    void onlyWholeTrainsFullyInsideCountAndAWaitingTrainOnThePreSpanRaisesPre() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterPathEdge edge = Track.straight(pos.offset(-14, 1, -3), pos.offset(10, 1, -3));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.STATION.get()));
        pick(p, pos, -4);
        pick(p, pos, 4);
        pick(p, pos, -11);
        pick(p, pos, -6);
        Host.assertMessage(p, "message.coasterfins.station.pre_end_set");
        StationBlockEntity station = place(p, pos);
        assertTrue(station.hasPreSpan());
        for (int ch = 0; ch < 4; ch++) station.setFrequency(ch, 1, new ItemStack(CFItems.STATION.get()));

        // A cart hanging over the span's end (its footprint past the end) does not count.
        ServerSubLevel a = Track.cart(Track.onTrack(pos, 3.8));
        Host.tick(1);
        assertEquals(0, station.channel(OCC).power());
        // Two linked carts: one inside, its partner still outside, so the train is not complete.
        ServerSubLevel b = Track.cart(Track.onTrack(pos, 6));
        link(a, b);
        Track.moveTo(a, Track.onTrack(pos, 2));
        Host.tick(1);
        assertEquals(0, station.channel(OCC).power());
        Track.moveTo(b, Track.onTrack(pos, -1));
        Host.tick(1);
        assertEquals(15, station.channel(OCC).power());
        assertEquals(1, station.channel(WEIGHT).power()); // no seats: an occupied station still sends 1
        assertEquals(0, station.channel(PRE).power());

        // Another train waits on the pre-span while the station is occupied.
        ServerSubLevel c = Track.cart(Track.onTrack(pos, -8.5));
        Host.tick(1);
        assertEquals(15, station.channel(PRE).power());
        // pre latches for the dwell: it stays up after the waiting train moves on, and drops once the station empties.
        Track.moveTo(c, Track.onTrack(pos, -13));
        Host.tick(1);
        assertEquals(15, station.channel(PRE).power());
        Track.moveTo(a, Track.onTrack(pos, 8));
        Host.tick(1);
        assertEquals(0, station.channel(OCC).power());
        assertEquals(0, station.channel(PRE).power());

        for (ServerSubLevel s : new ServerSubLevel[] {a, b, c}) Track.remove(s);
        Track.graph().removeEdge(edge);
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void dispatchCountsTheCooldownThenTheDelayOnceATick() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterPathEdge edge = Track.straight(pos.offset(-10, 1, -3), pos.offset(10, 1, -3));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.STATION.get()));
        pick(p, pos, -4);
        pick(p, pos, 4);
        StationBlockEntity station = place(p, pos);
        for (int ch = 0; ch < 4; ch++) station.setFrequency(ch, 0, new ItemStack(CFItems.STATION.get()));

        // Threshold 1, delay 1 s, cooldown 1 s: the handler's once-a-tick report counts 20 ticks of cooldown,
        // then 20 of dwell before the train is dispatched.
        station.setDispatch(true, 1, 1, 1);
        ServerSubLevel cart = Track.cart(Track.onTrack(pos, 0));
        Host.tick(39);
        assertEquals(15, station.channel(OCC).power());
        Host.tick(1);
        assertEquals(0, station.channel(OCC).power());
        Track.remove(cart);
        Track.graph().removeEdge(edge);
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The player steps to x offset dx and uses the station item looking at the track. */
    private static void pick(ServerPlayer p, BlockPos pos, double dx) {
        p.moveTo(pos.getX() + 0.5 + dx, pos.getY(), pos.getZ() + 2.5, 180f, 0f);
        p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** Placed looking down at the floor, away from the track, so the click places the block. */
    private static StationBlockEntity place(ServerPlayer p, BlockPos pos) {
        p.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180f, 90f);
        Host.place(p, pos, CFItems.STATION.get());
        Host.tick(1); // the station registers on its first tick
        return (StationBlockEntity) Host.level().getBlockEntity(pos);
    }

    /** Couples two carts into one train, as the coaster add-on saves its links. */
    private static void link(ServerSubLevel a, ServerSubLevel b) {
        for (ServerSubLevel[] pair : new ServerSubLevel[][] {{a, b}, {b, a}}) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("partner", pair[1].getUniqueId());
            ListTag links = new ListTag();
            links.add(entry);
            CompoundTag root = new CompoundTag();
            root.put("simulatedcoasters:cart_train_links", links);
            pair[0].setUserDataTag(root);
        }
    }
}
