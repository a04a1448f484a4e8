/*
 * Builds a closed five-anchor loop in the coaster path graph, each edge starting as a straight
 * segment, then uses the Track Smoother through the player's useItem as a right-click would. It
 * checks the counts in the done message, that every joint is C2-continuous and that every joint is
 * banked within a bound. It then checks that a shift-use restores the first handle and clears
 * every bank, and that a second undo reports nothing left. The created edges are removed in
 * finally, so a failed assertion does not leave track behind.
 */
package dev.garbetra.coasterfins.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Track Smoother item: right-click on track smooths its loop, shift+right-click undoes. */
class TrackSmootherTest {

    @Test
    void smoothingAClosedLoopGivesC2HandlesAndBanksThenUndoRestores() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        // A closed horizontal loop whose chords all differ (8, 7.2, 8.5, 8.1, 9.9 blocks).
        BlockPos[] a = {o, o.offset(8, 0, 0), o.offset(12, 0, 6), o.offset(6, 0, 12), o.offset(-2, 0, 7)};
        CoasterPathGraph graph = CoasterPathGraphManager.get(level);
        List<CoasterPathEdge> edges = new ArrayList<>();
        // Anchor i links to anchor i+1, and the modulo wraps the last anchor back to the first, so
        // the loop has as many edges as anchors.
        for (int i = 0; i < a.length; i++) {
            level.setBlock(a[i], SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get().defaultBlockState(), 3);
            Vec3 p = Vec3.atCenterOf(a[i]), q = Vec3.atCenterOf(a[(i + 1) % a.length]);
            // Control points at one and two thirds of the chord make every edge start straight.
            edges.add(graph.addEdge(a[i], a[(i + 1) % a.length], p.lerp(q, 1 / 3.0), p.lerp(q, 2 / 3.0)));
        }
        // The first edge's first handle is saved before smoothing so that undo can be checked
        // against it.
        Vec3 before = edges.get(0).handle(0);
        ServerPlayer p = Host.player(o);
        try {
            // Stand over the middle of the first edge, looking down at it.
            p.moveTo(o.getX() + 4.5, o.getY() + 1, o.getZ() + 0.5, 0f, 90f);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.TRACK_SMOOTHER.get()));
            p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertEquals("message.coasterfins.smooth.done", Host.lastMessageKey(p));
            // last() reads the newest chat line, and its translatable contents carry the counts as
            // arguments.
            Object[] args = ((TranslatableContents) last(p).getContents()).getArgs();
            assertEquals(10, args[0]); // every handle of the loop
            assertEquals(5, args[1]);  // every joint turns, so every joint is banked
            assertEquals(5, args[2]);

            // C2 at every joint: the second derivative per chord length squared matches on both sides.
            for (int i = 0; i < a.length; i++) {
                // Adding a.length before the modulo keeps the index non-negative, so for i = 0 the
                // incoming edge is edge 4; out is the edge that starts at anchor i.
                CoasterPathEdge in = edges.get((i + a.length - 1) % a.length), out = edges.get(i);
                Vec3 P = Vec3.atCenterOf(a[i]);
                // hIn and hOut are the chord lengths of the two edges that meet at the joint and
                // set each curve's scale.
                double hIn = Vec3.atCenterOf(in.from()).distanceTo(P), hOut = P.distanceTo(Vec3.atCenterOf(out.to()));
                Vec3 c1 = P.add(in.handle(1)), c0 = Vec3.atCenterOf(in.from()).add(in.handle(0));
                Vec3 d1 = P.add(out.handle(0)), d2 = Vec3.atCenterOf(out.to()).add(out.handle(1));
                // For a cubic Bezier, B''(1) = 6(c0 - 2c1 + P) on the incoming edge and B''(0) =
                // 6(P - 2d1 + d2) on the outgoing one. Dividing each by its chord length squared
                // makes them comparable, so equal vectors mean matching curvature at the joint.
                Vec3 accIn = c0.subtract(c1.scale(2)).add(P).scale(6 / (hIn * hIn));
                Vec3 accOut = P.subtract(d1.scale(2)).add(d2).scale(6 / (hOut * hOut));
                assertEquals(0, accIn.distanceTo(accOut), 1e-6, "C2 broken at joint " + i);
                // The joint leans toward the inside of the loop (the loop turns left seen from above).
                float bank = ((CoasterAnchorpointBlockEntity) level.getBlockEntity(a[i])).getJointBankRadians();
                // The bank magnitude must be above 0.05 rad and at most 38 degrees, with 1e-4 of
                // slack for float rounding.
                assertTrue(Math.abs(bank) > 0.05 && Math.abs(bank) <= Math.toRadians(38) + 1e-4, "bank " + bank);
            }

            // Shift+right-click anywhere undoes once; a second undo has nothing left.
            p.setShiftKeyDown(true);
            // Standing 40 blocks from the loop shows that undo does not need track under the
            // crosshair.
            p.moveTo(o.getX() + 40, o.getY() + 1, o.getZ() + 40);
            p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertEquals("message.coasterfins.smooth.undone", Host.lastMessageKey(p));
            // The handle must come back to within 1e-9 of its value before smoothing.
            assertEquals(0, before.distanceTo(edges.get(0).handle(0)), 1e-9);
            for (BlockPos b : a)
                assertEquals(0f, ((CoasterAnchorpointBlockEntity) level.getBlockEntity(b)).getJointBankRadians(), 1e-4);
            p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertEquals("message.coasterfins.smooth.nothing", Host.lastMessageKey(p));
        } finally {
            // Only the edges are removed here; the anchor blocks set earlier stay in the world.
            edges.forEach(graph::removeEdge);
            Host.player(o);
        }
    }

    /**
     * Returns the player's newest displayed chat message; the index is out of range if none has
     * been shown.
     */
    private static net.minecraft.network.chat.Component last(ServerPlayer p) {
        return p.displayedMessages.get(p.displayedMessages.size() - 1).message();
    }
}
