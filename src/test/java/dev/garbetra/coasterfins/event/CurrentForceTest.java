package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.current.CurrentCapture;
import dev.garbetra.coasterfins.logic.current.CurrentMarker;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentSegment;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Water currents: a floating body on a current channel is pushed along it on the pre-physics tick
 * (CurrentForceHandler); markers left on dry land are swept away (CurrentWaterCleanup).
 */
class CurrentForceTest {

    @Test
    void aBodyInTheChannelIsPushedAlongItsCurrentAndOneBesideItIsNot() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 4; z++) level.setBlock(o.offset(x, 0, z), Blocks.WATER.defaultBlockState(), 3);
        CurrentMarker a = CurrentPaths.addMarker(level, Vec3.atCenterOf(o));
        CurrentMarker b = CurrentPaths.addMarker(level, Vec3.atCenterOf(o.offset(8, 0, 0)));
        CurrentSegment seg = CurrentPaths.connect(level, a.id, b.id);
        ServerSubLevel boat = Track.body(Vec3.atCenterOf(o.offset(4, 0, 0)), Blocks.STONE);
        ServerSubLevel beside = Track.body(Vec3.atCenterOf(o.offset(4, 0, 4)), Blocks.STONE);
        try {
            // Cruise 4 b/s from rest: 0.72 of the shortfall is added in one step, along +x only.
            Host.tick(1);
            assertTrue(CurrentCapture.isHeld(boat));
            assertEquals(2.88, boat.linearVelocity.x, 1e-3);
            assertEquals(0, boat.linearVelocity.z, 1e-6);
            assertFalse(CurrentCapture.isHeld(beside), "4 blocks off a 2-wide channel");
            assertEquals(0, beside.linearVelocity.length());

            // Reversed, the channel pushes the other way (and brakes the body first).
            seg.reversed = true;
            CurrentPaths.dirty(level);
            boat.linearVelocity.set(0, 0, 0);
            Track.moveTo(boat, Vec3.atCenterOf(o.offset(4, 0, 0)));
            Host.tick(1);
            assertEquals(-2.88, boat.linearVelocity.x, 1e-3);
        } finally {
            Track.remove(boat);
            Track.remove(beside);
        }

        // A marker whose water is gone fails two checks 20 ticks apart, then it (and its channel) is deleted.
        level.setBlock(o.offset(8, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        Host.tick(19);
        assertNotNull(CurrentPaths.of(level).marker(b.id));
        Host.tick(22);
        assertNull(CurrentPaths.of(level).marker(b.id));
        assertNull(CurrentPaths.of(level).segment(seg.id));
        assertNotNull(CurrentPaths.of(level).marker(a.id), "the marker still on water stays");

        CurrentPaths.deleteMarker(level, a.id);
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 4; z++) level.setBlock(o.offset(x, 0, z), Blocks.AIR.defaultBlockState(), 3);
    }
}
