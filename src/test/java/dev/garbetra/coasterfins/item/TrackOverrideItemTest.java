package dev.garbetra.coasterfins.item;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.CoasterBezierHandleEdit;
import dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Track Override in the off hand lifts the coaster add-on's track limits for coaster track and wrench edits. */
class TrackOverrideItemTest {

    /** The spot {@code east} blocks east and {@code north} blocks north of o. */
    static BlockPos at(BlockPos o, int east, int north) {
        return o.offset(east, 0, -north);
    }

    static BlockPos anchor(BlockPos pos, Direction facing) {
        Host.level().setBlock(pos, SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get().defaultBlockState()
                .setValue(CoasterAnchorpointBlock.FACING, facing), 3);
        return pos;
    }

    /** A survival builder standing at {@code at} with coaster track in hand (and the override in the off hand). */
    static ServerPlayer builder(BlockPos at, ItemLike main, boolean override) {
        ServerPlayer p = Host.player(at);
        p.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(main, 8));
        p.setItemInHand(InteractionHand.OFF_HAND, override ? new ItemStack(CFItems.TRACK_OVERRIDE.get()) : ItemStack.EMPTY);
        return p;
    }

    static InteractionResult click(ServerPlayer p, BlockPos anchor) {
        return Host.useOn(p, anchor, Direction.UP, InteractionHand.MAIN_HAND);
    }

    /** First click on a, second on b: built, or refused with the host's message. */
    static String connect(ServerPlayer p, BlockPos a, BlockPos b) {
        CoasterTrackPlacement.selectFirstAnchor(p, null);
        assertEquals(InteractionResult.SUCCESS, click(p, a));
        int shown = p.displayedMessages.size();
        InteractionResult r = click(p, b);
        CoasterTrackPlacement.selectFirstAnchor(p, null);
        if (r == InteractionResult.SUCCESS) {
            assertNotNull(Track.graph().find(a, b));
            return "built";
        }
        assertEquals(InteractionResult.FAIL, r);
        assertTrue(p.displayedMessages.size() > shown);
        return Host.lastMessageKey(p);
    }

    static void clear(BlockPos... anchors) {
        for (CoasterPathEdge e : Track.graph().edges())
            for (BlockPos a : anchors) if (e.from().equals(a) || e.to().equals(a)) Track.graph().removeEdge(e);
    }

    @Test
    void tooLongTrackIsBuiltOnlyWithTheOverrideInTheOffHand() {
        BlockPos a = anchor(Host.freshPos(), Direction.NORTH);
        BlockPos b = anchor(at(a, 0, 40), Direction.SOUTH);
        ServerPlayer p = builder(at(a, 0, 20), SimulatedCoasters.COASTER_TRACK.get(), false);
        assertEquals(InteractionResult.SUCCESS, click(p, a));
        assertEquals(InteractionResult.FAIL, click(p, b));
        assertEquals("simulatedcoasters.track.too_long", Host.lastMessageKey(p));
        assertNull(Track.graph().find(a, b));

        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CFItems.TRACK_OVERRIDE.get()));
        assertEquals(InteractionResult.SUCCESS, click(p, b));
        assertNotNull(Track.graph().find(a, b));
        assertEquals(7, p.getMainHandItem().getCount());
        clear(a, b);
        Host.player(a);
    }

    @Test
    void everyPlacementLimitIsLiftedAndOnlyForTheRightHands() {
        BlockPos o = Host.freshPos();
        var track = SimulatedCoasters.COASTER_TRACK.get();
        // Too far to be considered (70 > 64), builder standing next to the far anchor.
        BlockPos a = anchor(o, Direction.NORTH), b = anchor(at(o, 0, 70), Direction.SOUTH);
        assertEquals("simulatedcoasters.track.too_far", connect(builder(b, track, false), a, b));
        assertEquals("built", connect(builder(b, track, true), a, b));
        // Out of the edit range: 30 blocks from the clicked anchor (24 allowed).
        BlockPos c = anchor(at(o, 8, 0), Direction.NORTH), d = anchor(at(o, 8, 10), Direction.SOUTH);
        assertEquals("simulatedcoasters.track.out_of_range", connect(builder(at(d, 0, 30), track, false), c, d));
        assertEquals("built", connect(builder(at(d, 0, 30), track, true), c, d));
        // Geometry: b ahead of a but facing away, so its leg would leave backwards.
        BlockPos e = anchor(at(o, 16, 0), Direction.NORTH), f = anchor(at(o, 16, 10), Direction.NORTH);
        assertEquals("simulatedcoasters.track.bad_geometry", connect(builder(f, track, false), e, f));
        assertEquals("built", connect(builder(f, track, true), e, f));
        // Curve radius: a quarter turn within two blocks.
        BlockPos g = anchor(at(o, 24, 0), Direction.NORTH), h = anchor(at(o, 26, 2), Direction.WEST);
        assertEquals("simulatedcoasters.track.too_sharp", connect(builder(h, track, false), g, h));
        assertEquals("built", connect(builder(h, track, true), g, h));
        // Legs: an anchor already joined twice takes a third only under the override.
        BlockPos m = anchor(at(o, 32, 0), Direction.NORTH);
        BlockPos[] ends = {anchor(at(m, 0, 8), Direction.SOUTH), anchor(at(m, 4, 8), Direction.SOUTH),
                anchor(at(m, -4, 8), Direction.SOUTH)};
        assertEquals("built", connect(builder(m, track, false), m, ends[0]));
        assertEquals("built", connect(builder(m, track, false), m, ends[1]));
        assertEquals("simulatedcoasters.track.anchor_full", connect(builder(m, track, false), m, ends[2]));
        assertEquals("built", connect(builder(m, track, true), m, ends[2]));

        // The override does nothing with another item in the main hand, nor in the main hand itself.
        BlockPos q = anchor(at(o, 40, 0), Direction.NORTH), r = anchor(at(o, 40, 40), Direction.SOUTH);
        ServerPlayer p = builder(at(q, 0, 20), CFItems.TRACK_OVERRIDE.get(), false);
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(track));
        CoasterTrackPlacement.selectFirstAnchor(p, q);
        assertEquals(InteractionResult.FAIL, Host.useOn(p, r, Direction.UP, InteractionHand.OFF_HAND));
        assertEquals("simulatedcoasters.track.too_long", Host.lastMessageKey(p));
        CoasterTrackPlacement.selectFirstAnchor(p, null);
        clear(a, b, c, d, e, f, g, h, m, q, r);
        Host.player(o);
    }
    @Test
    void previewRecomputesWhenTheOverrideIsTakenInHand() {
        BlockPos a = anchor(Host.freshPos(), Direction.NORTH);
        BlockPos b = anchor(at(a, 0, 50), Direction.SOUTH);
        ServerPlayer p = builder(at(a, 0, 25), SimulatedCoasters.COASTER_TRACK.get(), false);
        CoasterTrackPlacement.selectFirstAnchor(p, a);
        // As the client's preview asks every frame, with the cache allowed.
        CoasterTrackPlacement.PlacementInfo info = CoasterTrackPlacement.tryConnect(Host.level(), p, b,
                Host.level().getBlockState(b), p.getMainHandItem(), false, false, true);
        assertFalse(info.valid);
        assertFalse(info.drawPreview);
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CFItems.TRACK_OVERRIDE.get()));
        info = CoasterTrackPlacement.tryConnect(Host.level(), p, b, Host.level().getBlockState(b), p.getMainHandItem(),
                false, false, true);
        assertTrue(info.valid);
        assertTrue(info.drawPreview, "a long curve is previewed under the override");
        CoasterTrackPlacement.selectFirstAnchor(p, null);
        Host.player(a);
    }

    /** Edits as the coaster add-on's edit packets commit them (the packets are not in the stand-in). */
    @Test
    void handleAndBankEditsKeepWhatWasAskedUnderTheOverride() {
        BlockPos a = Host.freshPos(), b = at(a, 0, 10);
        CoasterPathEdge edge = Track.straight(a, b);
        var wrench = com.simibubi.create.AllItems.WRENCH.get();
        for (boolean override : new boolean[] {false, true}) {
            ServerPlayer p = builder(a, wrench, override);
            Vec3 back = new Vec3(4, 0, 4);
            CoasterBezierHandleEdit.commit(p, a, b, 0, new Vec3(0, 0, -30));
            assertEquals(override ? 30 : 10, edge.handle(0).length(), 1e-6, "handle length capped by the chord");
            edge.setHandle(0, new Vec3(0, 0, -3));
            CoasterBezierHandleEdit.commitOpenEndExtension(p, a, Vec3.atCenterOf(a).add(0, 0, -40));
            assertEquals(override ? 40 : 10, edge.handle(0).length(), 1e-6, "open end stretched toward the target");
            CoasterBezierHandleEdit.commit(p, a, b, 0, back);
            assertEquals(override, edge.handle(0).distanceTo(back) < 1e-6, "handle turned back past the cone");
            // Bank the joint at b toward a point east and below: 135 degrees.
            CoasterBezierHandleEdit.commitTilt(p, b, Vec3.atCenterOf(b).add(1, -1, 0));
            var be = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(b);
            assertEquals(override ? 3 * Math.PI / 4 : Math.PI / 2, be.getJointBankRadians(), 1e-5);
        }
        clear(a, b);
        Host.player(a);
    }
}
