/*
 * Lays coaster track and smooths it entirely through the client's use key, as a player would.
 * clickAt stands the server player beside a point, aims at it, ticks and presses use. Four anchor
 * blocks are set directly and track is clicked between each consecutive pair. The smoother is then
 * used on the midpoint of the first edge. The count it reports is compared with how many edge
 * handles actually moved. finally removes the edges and anchors so other tests start on empty
 * ground.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Coaster track laid with the track item, anchor by anchor, then smoothed with the Track Smoother: all from the player's clicks. */
class TrackSmootherClickTest {
    /**
     * Keeping the booted client in a static field boots it when the class loads, before any test
     * here runs.
     */
    static final Minecraft MC = ClientEffectsTest.boot();

    /** Standing beside {@code at}, the player looks at it and presses the use key. */
    static void clickAt(ServerPlayer p, Vec3 at) {
        // Offsetting by 1 in x and 1.5 in z puts the player next to the target rather than inside
        // it.
        p.moveTo(at.x + 1, at.y, at.z + 1.5);
        Host.lookAt(p, at);
        // One tick lets the new position and view take effect before the key press reads them.
        Host.tick(1);
        Gui.useKey();
    }

    /**
     * Handles are collected two per edge in edge order, so lists taken at different times line up
     * index by index. Three edges give six entries.
     */
    private static List<Vec3> handles(List<CoasterPathEdge> edges) {
        List<Vec3> out = new ArrayList<>();
        for (CoasterPathEdge e : edges) {
            out.add(e.handle(0));
            out.add(e.handle(1));
        }
        return out;
    }

    @Test
    void trackLaidWithTheTrackItemIsSmoothedAndTheCountToldIsWhatChanged() {
        // above(2) raises the anchors off the fresh ground.
        BlockPos o = Host.freshPos().above(2);
        // A zigzag of four anchors, each facing the neighbours it joins.
        BlockPos[] a = {o, o.offset(8, 0, 4), o.offset(0, 0, 8), o.offset(8, 0, 12)};
        // Even-index anchors face east and odd ones west, alternating across the zigzag. Flag 3
        // notifies neighbours and clients.
        for (int i = 0; i < a.length; i++) Host.level().setBlock(a[i], SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get()
                .defaultBlockState().setValue(CoasterAnchorpointBlock.FACING, i % 2 == 0 ? Direction.EAST : Direction.WEST), 3);
        ServerPlayer p = Host.player(o);
        List<CoasterPathEdge> edges = new ArrayList<>();
        try {
            // Eight track items, so the count left afterwards shows how many curves used one.
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SimulatedCoasters.COASTER_TRACK.get(), 8));
            // Four anchors make three pairs: 0–1, 1–2 and 2–3.
            for (int i = 0; i + 1 < a.length; i++) {
                clickAt(p, Vec3.atCenterOf(a[i]));
                clickAt(p, Vec3.atCenterOf(a[i + 1]));
                CoasterPathEdge edge = Track.graph().find(a[i], a[i + 1]);
                assertNotNull(edge, "track from " + a[i] + " to " + a[i + 1]);
                edges.add(edge);
            }
            // 8 items minus 3 curves leaves 5.
            assertEquals(5, p.getMainHandItem().getCount(), "one track a curve");

            // The smoother on the first curve: it tells as many handles as it changed (no edit the host refuses).
            List<Vec3> before = handles(edges);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.TRACK_SMOOTHER.get()));
            // Sampling at 0.5 aims at the middle of the first curve, so the click lands on the
            // edge rather than on an anchor.
            clickAt(p, CoasterPathGraphManager.sampleEdgePosition(Host.level(), edges.get(0), 0.5));
            assertEquals("message.coasterfins.smooth.done", Host.lastMessageKey(p));
            List<Vec3> after = handles(edges);
            int changed = 0;
            for (int i = 0; i < before.size(); i++) if (!before.get(i).equals(after.get(i))) changed++;
            // The last displayed message is the done message, and its first argument is the count
            // the smoother reported.
            Object[] told = ((TranslatableContents) p.displayedMessages.get(p.displayedMessages.size() - 1).message().getContents()).getArgs();
            assertTrue(changed > 0);
            // The count of moved handles covers every edge, not just the first. Any handle changed
            // anywhere without being reported, or reported without changing, breaks this equality.
            assertEquals(changed, told[0]);
        } finally {
            // Cleanup runs in finally so a failed assertion still leaves no track or anchors
            // behind.
            edges.forEach(Track.graph()::removeEdge);
            for (BlockPos b : a) Host.level().setBlock(b, Blocks.AIR.defaultBlockState(), 3);
            Host.player(o);
            Host.tick(1);
        }
    }
}
