/*
 * Tests that Launch Creator clicks bind a span onto an anchor's AnchorSpanBehaviour, with each
 * click's outcome reported by a message key. They also check that AdjustStrengthPayload clamps
 * strength and is ignored on an anchor with no span, that span and settings come back after a save
 * and load, and that a powered anchor in boost mode speeds up a cart. Each test builds its track
 * at a fresh position, drives the world with Host.tick and removes its edges and blocks at the
 * end. The static bind helper performs the two clicks and is reused by the hydraulic launch tests.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.network.AdjustStrengthPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * The Launch Creator's two clicks (LaunchCreatorClickHandler + LaunchCreatorSelection) bind a span to a coaster anchor's
 * AnchorSpanBehaviour (added to every anchor by CoasterAnchorSpanMixin); AdjustStrengthPayload sets it up and a powered
 * anchor's span pushes carts on it (FinForceSpanHandler).
 */
class LaunchCreatorTest {

    @Test
    void twoClicksBindASpanFromTheAnchorThatBoostsACartOnceTheAnchorIsPowered() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        ServerPlayer p = Host.player(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        // The click on a only records the start and the click on b completes the span; each step
        // is confirmed by the message key the player receives.
        Host.useOn(p, a, Direction.UP, InteractionHand.MAIN_HAND);
        Host.assertMessage(p, "message.coasterfins.launch_creator.start_set");
        Host.useOn(p, b, Direction.UP, InteractionHand.MAIN_HAND);
        Host.assertMessage(p, "message.coasterfins.launch_creator.set");

        AnchorSpanBehaviour control = BlockEntityBehaviour.get(Host.level(), a, AnchorSpanBehaviour.TYPE);
        // One segment from a to b covering the edge's whole parameter range, 0 to 1.
        assertEquals(List.of(new FinSpanSegment(a, b, 0, 1, true)), control.getSpanSegments());
        PacketDistributor.sendToServer(new AdjustStrengthPayload(a, 100, "boost", true, true, false, false));
        assertEquals(100, control.getStrengthValue());

        ServerSubLevel cart = Track.cart(Track.onTrack(pos, 0));
        // The cart is placed at 0, halfway between a and b, and two unpowered ticks leave it with
        // zero velocity.
        Host.tick(2);
        assertEquals(0, cart.linearVelocity.length(), "an unpowered anchor does nothing");
        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The base 60 b/s² is scaled by strength over 50, 100 / 50 = 2, giving 120 b/s²; one 0.05
        // s tick adds 6 b/s along +x, toward b.
        Host.tick(1);
        // 60 b/s² at strength 100/50 over one 0.05 s step, toward the span's end.
        assertEquals(6.0, cart.linearVelocity.x, 1e-6);

        Track.remove(cart);
        Track.graph().removeEdge(edge);
    }

    @Test
    void aStartNeedsTrackAFailedFinishKeepsItAndAClickInTheAirFinishesAtTheTrackLookedAt() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        // An unconnected piece of track beside it, and an anchor with no track at all.
        CoasterPathEdge other = Track.straight(pos.offset(-10, 1, 6), pos.offset(10, 1, 6));
        // other runs parallel, 9 blocks further south, with no joint to edge, and lone is an
        // anchor between the two that no track reaches.
        BlockPos lone = pos.offset(0, 1, 3);
        Host.level().setBlock(lone, SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get().defaultBlockState(), 3);
        ServerPlayer p = Host.player(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.LAUNCH_CREATOR.get()));

        // The trackless anchor is refused with no_track, and the click on a that follows is
        // answered as a new start.
        Host.useOn(p, lone, Direction.UP, InteractionHand.MAIN_HAND);
        Host.assertMessage(p, "message.coasterfins.span.no_track");
        Host.useOn(p, a, Direction.UP, InteractionHand.MAIN_HAND);
        Host.assertMessage(p, "message.coasterfins.launch_creator.start_set");
        // Finishing on other's end fails with no_path because no track joins it to a, yet the
        // start at a stays pending for the air click below.
        Host.useOn(p, other.to(), Direction.UP, InteractionHand.MAIN_HAND);
        Host.assertMessage(p, "message.coasterfins.span.no_path");

        // Still pending: from above the track, looking straight down at its middle, a click in the air finishes.
        p.moveTo(pos.getX() + 0.5, pos.getY() + 3, pos.getZ() - 2.5, 180f, 90f);
        // useItem with no block clicked is the click in the air.
        p.gameMode.useItem(p, Host.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        Host.assertMessage(p, "message.coasterfins.launch_creator.set");
        // The segment starts exactly at a, t = 0, and ends where the look met the track, within
        // 0.03 of halfway.
        FinSpanSegment seg = BlockEntityBehaviour.get(Host.level(), a, AnchorSpanBehaviour.TYPE).getSpanSegments().get(0);
        assertEquals(0, seg.tLo(), 1e-9);
        assertEquals(0.5, seg.tHi(), 0.03);

        Host.level().setBlock(lone, Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
        Track.graph().removeEdge(other);
    }

    @Test
    void settingsAreClampedNeedASpanAndSurviveSaveAndLoad() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        // b gets no span here because the bind below starts at a, so this payload is ignored:
        // strength and mode still read 50 and BOOST afterwards, not 10 and STOP.
        AnchorSpanBehaviour spanless = BlockEntityBehaviour.get(Host.level(), b, AnchorSpanBehaviour.TYPE);
        PacketDistributor.sendToServer(new AdjustStrengthPayload(b, 10, "stop", false, false, true, true));
        assertEquals(50, spanless.getStrengthValue());
        assertEquals(FinMode.BOOST, spanless.getMode());

        bind(pos, a, b, new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        AnchorSpanBehaviour control = BlockEntityBehaviour.get(Host.level(), a, AnchorSpanBehaviour.TYPE);
        // Strength 0 is raised to the minimum of 1 and 150 below is lowered to 100; the second
        // call's flags leave sound off and particles, raise animation and raise delay on, as
        // checked after loading.
        PacketDistributor.sendToServer(new AdjustStrengthPayload(a, 0, "boost", true, true, false, false));
        assertEquals(1, control.getStrengthValue());
        PacketDistributor.sendToServer(new AdjustStrengthPayload(a, 150, "brake", false, true, true, true));
        assertEquals(100, control.getStrengthValue());

        // The anchor's saved data loaded into a fresh anchor (a chunk reload) gives back span and settings.
        CompoundTag tag = Host.level().getBlockEntity(a).saveWithFullMetadata(Host.level().registryAccess());
        // The tag is loaded into a new anchor six blocks above pos and compared against the
        // original field by field.
        BlockPos c = pos.offset(0, 6, 0);
        Host.level().setBlock(c, SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get().defaultBlockState(), 3);
        Host.level().getBlockEntity(c).loadWithComponents(tag, Host.level().registryAccess());
        AnchorSpanBehaviour loaded = BlockEntityBehaviour.get(Host.level(), c, AnchorSpanBehaviour.TYPE);
        assertEquals(control.getSpanSegments(), loaded.getSpanSegments());
        assertEquals(100, loaded.getStrengthValue());
        assertEquals(FinMode.BRAKE, loaded.getMode());
        assertFalse(loaded.isSoundEnabled());
        assertTrue(loaded.areParticlesEnabled() && loaded.isRaiseAnimationEnabled() && loaded.isRaiseDelayEnabled());

        Host.level().setBlock(c, Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }

    /** Launch Creator in hand: first click on anchor {@code a}, second on anchor {@code b}. */
    static ServerPlayer bind(BlockPos pos, BlockPos a, BlockPos b, ItemStack creator) {
        // The player is created at pos, given the supplied creator stack and clicks the top face
        // of each anchor; no message is checked, and the player is returned so callers can inspect
        // the item in hand.
        ServerPlayer p = Host.player(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, creator);
        Host.useOn(p, a, Direction.UP, InteractionHand.MAIN_HAND);
        Host.useOn(p, b, Direction.UP, InteractionHand.MAIN_HAND);
        return p;
    }
}
