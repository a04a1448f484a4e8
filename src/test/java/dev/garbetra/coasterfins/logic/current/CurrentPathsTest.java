/*
 * Drives the water-current path graph end to end. Edits are sent as CurrentGraphActionPayload, as
 * a client would send them, and the results are read from the CurrentGraph that CurrentPaths holds
 * for the level. The first test places two markers, connects them once and deletes them. The
 * second lays a 7-block water strip and checks that speed and width edits are clamped, limited by
 * reach and mark the saved data dirty, and that markers and handle tips stay on water. It also
 * checks that the graph survives a save/load round trip and the full client sync. Edits change the
 * graph objects in place, so the assertions keep reading the same marker and segment instances
 * after each send.
 */
package dev.garbetra.coasterfins.logic.current;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.network.CurrentGraphActionPayload;
import dev.garbetra.coasterfins.network.CurrentPathSyncPayload;
import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.Test;

/** The water-current path graph edited through CurrentGraphActionPayload, saved and synced to clients. */
class CurrentPathsTest {

    @Test
    void placeConnectAndDeleteMarkersThroughThePayload() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        Host.player(o);
        // The two points are block centres 6 blocks apart along x; markerAt later finds markers by
        // exact position equality.
        Vec3 a = Vec3.atCenterOf(o), b = Vec3.atCenterOf(o.offset(6, 0, 0));
        PacketDistributor.sendToServer(CurrentGraphActionPayload.place(a));
        PacketDistributor.sendToServer(CurrentGraphActionPayload.place(b));
        CurrentGraph graph = CurrentPaths.of(level);
        CurrentMarker ma = markerAt(graph, a), mb = markerAt(graph, b);
        assertNotNull(ma);
        assertNotNull(mb);

        PacketDistributor.sendToServer(CurrentGraphActionPayload.connect(ma.id, mb.id));
        // linkBetween returns the segment for the pair, and its from is the first id given to
        // connect.
        CurrentSegment seg = graph.linkBetween(ma.id, mb.id);
        assertNotNull(seg);
        assertEquals(ma.id, seg.from);
        // Both ends now carry handles facing each other, a third of the 6-block chord long.
        assertEquals(1.0, ma.heading.x, 1e-9);
        assertEquals(2.0, ma.plusLen, 1e-9);
        assertEquals(-1.0, mb.heading.x, 1e-9);
        assertTrue(seg.fromPlus && seg.toPlus);
        // The pair is joined once: a second connect (either way) adds nothing.
        int count = graph.segments().size();
        // Passing the ids in reverse order still hits the same pair check, so the segment count
        // does not change.
        PacketDistributor.sendToServer(CurrentGraphActionPayload.connect(mb.id, ma.id));
        assertEquals(count, graph.segments().size());

        // Deleting a marker takes its channels with it.
        PacketDistributor.sendToServer(CurrentGraphActionPayload.deleteMarker(ma.id));
        assertNull(graph.marker(ma.id));
        assertNull(graph.segment(seg.id));
        PacketDistributor.sendToServer(CurrentGraphActionPayload.deleteMarker(mb.id));
        assertNull(graph.marker(mb.id));
    }

    @Test
    void segmentEditsAreClampedMarkersStayOnWaterAndTheGraphSavesAndSyncs() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        Host.player(o);
        // The water covers x = 0 to 6, which includes both marker centres and the whole chord
        // between them.
        for (int x = 0; x <= 6; x++) level.setBlock(o.offset(x, 0, 0), Blocks.WATER.defaultBlockState(), 3);
        CurrentGraph graph = CurrentPaths.of(level);
        // Markers and the link are made through CurrentPaths directly, so only the edits below go
        // through the payload.
        CurrentMarker ma = CurrentPaths.addMarker(level, Vec3.atCenterOf(o));
        CurrentMarker mb = CurrentPaths.addMarker(level, Vec3.atCenterOf(o.offset(6, 0, 0)));
        CurrentSegment seg = CurrentPaths.connect(level, ma.id, mb.id);
        try {
            CurrentPathSavedData data = CurrentPathSavedData.get(level);
            // The dirty flag is cleared first so the next assertion shows that a payload edit
            // marks the data for saving.
            data.setDirty(false);
            // Speed is clamped to 0.5..20: 100 drops to 20, and 0 rises to 0.5.
            PacketDistributor.sendToServer(CurrentGraphActionPayload.speed(seg.id, 100));
            assertEquals(20.0, seg.cruiseSpeed);
            assertTrue(data.isDirty());
            PacketDistributor.sendToServer(CurrentGraphActionPayload.speed(seg.id, 0));
            assertEquals(0.5, seg.cruiseSpeed);
            // Width is clamped to 0.5..8: 0.1 rises to 0.5, and 12 drops to 8.
            PacketDistributor.sendToServer(CurrentGraphActionPayload.width(seg.id, 0.1));
            assertEquals(0.5, seg.width);
            PacketDistributor.sendToServer(CurrentGraphActionPayload.width(seg.id, 12));
            assertEquals(8.0, seg.width);
            PacketDistributor.sendToServer(CurrentGraphActionPayload.reverse(seg.id));
            assertTrue(seg.reversed);
            // From 100 blocks away the channel is out of the editor's reach: the edit is refused.
            Host.player(o.offset(100, 0, 0));
            PacketDistributor.sendToServer(CurrentGraphActionPayload.speed(seg.id, 10));
            // The speed stays at 0.5 from the last accepted edit.
            assertEquals(0.5, seg.cruiseSpeed);
            Host.player(o);

            // A water marker may not be dragged onto dry land, only along the water.
            Vec3 dry = Vec3.atCenterOf(o.offset(0, 0, -3).above(2));
            PacketDistributor.sendToServer(CurrentGraphActionPayload.moveMarker(mb.id, dry));
            assertEquals(Vec3.atCenterOf(o.offset(6, 0, 0)), mb.pos);
            // x + 4.5 lies inside the strip, two blocks short of mb's starting centre.
            Vec3 wet = new Vec3(o.getX() + 4.5, o.getY() + 0.5, o.getZ() + 0.5);
            PacketDistributor.sendToServer(CurrentGraphActionPayload.moveMarker(mb.id, wet));
            assertEquals(wet, mb.pos);
            // A handle tip dragged onto dry land is refused; on water it sets the arm length.
            PacketDistributor.sendToServer(CurrentGraphActionPayload.dragHandle(ma.id, Vec3.atCenterOf(o.offset(-5, 0, 0))));
            assertEquals(2.0, ma.plusLen, 1e-9);
            // A tip at x + 3.5 is three blocks east of ma's centre at x + 0.5, which sets plusLen
            // to 3.
            Vec3 tip = new Vec3(o.getX() + 3.5, o.getY() + 0.5, o.getZ() + 0.5);
            PacketDistributor.sendToServer(CurrentGraphActionPayload.dragHandle(ma.id, tip));
            assertEquals(3.0, ma.plusLen, 1e-6);

            // Save and load (what the level storage does) gives back the same graph.
            CurrentGraph loaded = CurrentPathSavedData.load(data.save(new CompoundTag(), level.registryAccess()),
                    level.registryAccess()).graph();
            // The loaded graph is a separate instance, so these field comparisons show what the
            // save format keeps.
            assertSameSegment(seg, loaded.segment(seg.id));
            assertEquals(wet, loaded.marker(mb.id).pos);
            assertEquals(3.0, loaded.marker(ma.id).plusLen, 1e-9);

            // The full sync the server sends (codec round trip + client handler) mirrors the graph.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            // A payload built from the server graph is encoded into a fresh buffer, then decoded
            // and handed to the client handler.
            CurrentPathSyncPayload.STREAM_CODEC.encode(buf, CurrentPathSyncPayload.from(graph));
            // This context returns no player and runs queued work at once, so the client graph is
            // filled in before the mirror is read.
            CurrentPathSyncPayload.handle(CurrentPathSyncPayload.STREAM_CODEC.decode(buf), new IPayloadContext() {
                public Player player() { return null; }
                public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
            });
            // No bytes left over means decoding consumed exactly what encoding wrote.
            assertEquals(0, buf.readableBytes());
            CurrentGraph mirror = CurrentPaths.clientGraph();
            assertSameSegment(seg, mirror.segment(seg.id));
            assertEquals(wet, mirror.marker(mb.id).pos);
            assertEquals(ma.heading, mirror.marker(ma.id).heading);
        } finally {
            // Deleting both markers also removes their segment, as the first test shows; the water
            // is then reset to air.
            CurrentPaths.deleteMarker(level, ma.id);
            CurrentPaths.deleteMarker(level, mb.id);
            for (int x = 0; x <= 6; x++) level.setBlock(o.offset(x, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Compares every segment field the tests set, plus kind, with 1e-6 tolerance on the doubles.
     */
    private static void assertSameSegment(CurrentSegment want, CurrentSegment got) {
        assertNotNull(got);
        assertEquals(want.from, got.from);
        assertEquals(want.to, got.to);
        assertEquals(want.reversed, got.reversed);
        assertEquals(want.cruiseSpeed, got.cruiseSpeed, 1e-6);
        assertEquals(want.width, got.width, 1e-6);
        assertEquals(want.fromPlus, got.fromPlus);
        assertEquals(want.toPlus, got.toPlus);
        assertEquals(want.kind, got.kind);
    }

    /**
     * Scans all markers for an exact Vec3 match and returns null when none sits at pos.
     */
    private static CurrentMarker markerAt(CurrentGraph graph, Vec3 pos) {
        for (CurrentMarker m : graph.markers()) if (m.pos.equals(pos)) return m;
        return null;
    }
}
