package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.logic.current.CurrentMarker;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentSegment;
import java.util.ArrayList;
import java.util.List;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The water-current path on the client: the synced graph, the wrench's drags (CurrentPathEditor), the flow particles. */
class CurrentPathEditorTest {
    static final Minecraft MC = ClientEffectsTest.boot();
    static final double SURFACE = 8 / 9.0;

    /** Water at y of {@code o}, x 0..{@code toX}, z -6..-1; a channel from x 0.5 to 18.5 along z -3.5 (speed 4, width 2). */
    static CurrentSegment channel(BlockPos o, int toX) {
        ServerLevel level = Host.level();
        for (int x = 0; x <= toX; x++)
            for (int z = -6; z <= -1; z++) level.setBlock(o.offset(x, 0, z), Blocks.WATER.defaultBlockState(), 3);
        CurrentMarker a = CurrentPaths.addMarker(level, Vec3.atCenterOf(o.offset(0, 0, -4)));
        CurrentMarker b = CurrentPaths.addMarker(level, Vec3.atCenterOf(o.offset(18, 0, -4)));
        return CurrentPaths.connect(level, a.id, b.id);
    }

    static void cleanUp(BlockPos o, CurrentSegment seg, int toX) {
        CurrentPaths.deleteMarker(Host.level(), seg.from);
        CurrentPaths.deleteMarker(Host.level(), seg.to);
        for (int x = 0; x <= toX; x++)
            for (int z = -6; z <= -1; z++) Host.level().setBlock(o.offset(x, 0, z), Blocks.AIR.defaultBlockState(), 3);
        Host.player(o);
        Host.tick(1);
    }

    /** The centres of the boxes the client shows in this colour and size, near {@code o}. */
    static List<Vec3> shownBoxes(BlockPos o, int color, double half) {
        List<Vec3> out = new ArrayList<>();
        for (var outline : Outliner.getInstance().getOutlines().values()) {
            AABB box = outline.getBox();
            if (box != null && outline.getParams().getColor() == color && Math.abs(box.getXsize() - 2 * half) < 1e-9
                    && box.getCenter().distanceTo(Vec3.atCenterOf(o)) < 30) out.add(box.getCenter());
        }
        return out;
    }

    /** From three blocks above {@code at}, the player looks straight down at it and clicks the use key. */
    static boolean clickFromAbove(ServerPlayer p, Vec3 at) {
        p.moveTo(at.x, at.y + 3 - 1.62, at.z);
        Host.lookAt(p, at);
        Host.tick(1);
        return Gui.useKey();
    }

    static void lookAndTick(ServerPlayer p, Vec3 at) {
        Host.lookAt(p, at);
        Host.tick(1);
    }

    @Test
    void theWrenchDragsTheSpeedArrowTheWidthBarAndAMarkerOfTheSyncedChannel() {
        BlockPos o = Host.freshPos();
        ServerPlayer p = Host.player(o);
        CurrentSegment seg = channel(o, 20);
        try {
            Host.tick(1);
            CurrentSegment mirror = CurrentPaths.clientGraph().segment(seg.id);
            assertNotNull(mirror, "the server's sync reached the client");
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
            Host.tick(1);
            Vec3 mid = new Vec3(o.getX() + 9.5, o.getY() + 0.5, o.getZ() - 3.5);

            // The green arrow tip shown ahead of the midpoint: grabbed, then pulled 1.8 along the flow -> speed 10.25.
            List<Vec3> arrow = shownBoxes(o, 0xFF66FF88, 0.11);
            assertEquals(1, arrow.size());
            assertTrue(clickFromAbove(p, arrow.get(0)));
            Vec3 pull = new Vec3(mid.x + 1.8, o.getY() + SURFACE, mid.z);
            lookAndTick(p, pull);
            assertEquals(10.25, seg.cruiseSpeed, 1e-4);
            assertTrue(Gui.useKey(), "clicking the grabbed arrow lets it go");
            lookAndTick(p, pull.add(0.8, 0, 0));
            assertEquals(10.25, seg.cruiseSpeed, 1e-4);

            // A width bar end (2 blocks aside): grabbed and pulled to 3.2 across the flow.
            List<Vec3> bars = shownBoxes(o, 0xFF88EEFF, 0.1);
            assertEquals(2, bars.size());
            Vec3 bar = bars.stream().filter(v -> v.z > mid.z).findFirst().orElseThrow();
            assertEquals(mid.z + 2, bar.z, 1e-9);
            assertTrue(clickFromAbove(p, bar));
            lookAndTick(p, new Vec3(mid.x, o.getY() + SURFACE, mid.z + 3.2));
            assertEquals(3.2, seg.width, 1e-4);
            assertTrue(Gui.useKey());

            // The end marker: grabbed and moved over the water to where the player looks.
            CurrentMarker end = CurrentPaths.of(Host.level()).marker(seg.to);
            assertTrue(clickFromAbove(p, end.pos));
            Vec3 spot = new Vec3(o.getX() + 16.5, o.getY() + SURFACE, o.getZ() - 2.5);
            lookAndTick(p, spot);
            assertEquals(0, end.pos.distanceTo(spot), 1e-4);
            assertTrue(Gui.useKey());
            assertEquals(0, CurrentPaths.clientGraph().marker(seg.to).pos.distanceTo(spot), 1e-4);
        } finally {
            cleanUp(o, seg, 20);
        }
    }

    @Test
    void flowParticlesRunAlongTheSyncedChannelOnlyOverWaterAndNotWhileEditing() {
        BlockPos o = Host.freshPos();
        ServerPlayer p = Host.player(o.offset(9, 0, -3));
        CurrentSegment seg = channel(o, 12); // the channel's last third runs over dry land
        try {
            Host.tick(1);
            assertNotNull(CurrentPaths.clientGraph().segment(seg.id));
            var mark = ClientEffectsTest.live();
            var flow = new java.util.IdentityHashMap<WaterDropParticle, Vec3>(); // where each was first seen
            for (int i = 0; i < 20; i++) {
                Host.tick(1);
                for (WaterDropParticle w : ClientEffectsTest.particles(WaterDropParticle.class, mark)) flow.putIfAbsent(w, w.position());
            }
            assertTrue(flow.size() > 5, flow.size() + " particles");
            for (Vec3 at : flow.values()) {
                assertTrue(at.x >= o.getX() && at.x < o.getX() + 13 && Math.abs(at.z - (o.getZ() - 3.5)) <= 2.1
                        && at.y >= o.getY() && at.y < o.getY() + 1, "in the water of the channel: " + at);
            }

            // With an editing tool in hand the editor shows the path instead: no more particles.
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
            Host.tick(1);
            mark = ClientEffectsTest.live();
            Host.tick(20);
            assertEquals(List.of(), ClientEffectsTest.particles(WaterDropParticle.class, mark));
        } finally {
            cleanUp(o, seg, 12);
        }
    }
}
