/*
 * Builds the add-on's Ponder storyboards from PonderIndex after StandInLauncher.boot() and plays
 * each scene. One test plays every coasterfins storyboard and requires a title, a finished run
 * longer than 20 ticks and at least one rendered element; it also counts the distinct scene ids.
 * The other builds the restraint selector scene with a red seat placed in its world and checks the
 * changes the scene makes to that seat.
 */
package dev.garbetra.coasterfins.ponder;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.registry.CFBlocks;
import java.util.Set;
import java.util.TreeSet;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** Every storyboard CFPonderPlugin registers at client setup builds, and its scene plays to the end. */
class CFPonderScenesTest {

    @Test
    void everyRegisteredStoryboardBuildsAndPlaysToTheEnd() {
        StandInLauncher.boot();
        // Filtering by mod id keeps other mods' storyboards out of the run and out of the counts.
        var boards = PonderIndex.storyboards().stream().filter(b -> b.modId().equals("coasterfins")).toList();
        Set<String> scenes = new TreeSet<>();
        for (var board : boards) {
            PonderScene scene = PonderIndex.build(board);
            assertNotNull(scene.getId(), board.component() + " has no title");
            int ticks = scene.play();
            assertTrue(scene.isFinished() && ticks > 20, scene.getId() + " played " + ticks + " ticks");
            assertTrue(scene.renderedElements > 0, scene.getId() + " showed nothing");
            // Scene paths go into a set, so boards that share a scene are counted once: 24
            // distinct scenes against 33 seat and selector boards alone.
            scenes.add(scene.getId().getPath());
        }
        assertEquals(24, scenes.size(), scenes.toString());
        // Each of the 16 seat colours explains itself (seat + restraints), the restraint selector too.
        assertEquals(32 + 1, boards.stream().filter(b -> b.component().getPath().endsWith("coaster_seat")
                || b.component().getPath().equals("restraint_selector")).count());
    }

    @Test
    void theRestraintsSceneChangesTheSchematicsSeatAndEndsOverTheShoulderWithTheBarDown() {
        StandInLauncher.boot();
        var board = PonderIndex.storyboards().stream().filter(b -> b.component().getPath().equals("restraint_selector"))
                .findFirst().orElseThrow();
        BlockPos seat = new BlockPos(2, 1, 2);
        // By the time build returns, this callback has placed a red seat at (2, 1, 2) in the scene
        // world; its block entity is then read back and set to a lap bar before play.
        PonderScene scene = PonderIndex.build(board, w -> {
            w.setBlock(seat, CFBlocks.COASTER_SEATS.get(DyeColor.RED).get().defaultBlockState(), 3);
        });
        CoasterSeatBlockEntity be = (CoasterSeatBlockEntity) scene.getWorld().getBlockEntity(seat);
        be.setBarType(RestraintBarType.LAP);
        scene.play();
        assertEquals("coaster_seat_restraints", scene.getId().getPath());
        // With no missed block entities and at least 5 modified ones, the scene's edits reached
        // the seat, and it must end with the lap bar switched to over-the-shoulder and lowered.
        assertEquals(java.util.List.of(), scene.missedBlockEntities);
        assertTrue(scene.modifiedBlockEntities >= 5);
        assertEquals(RestraintBarType.OVER_SHOULDER, be.getBarType());
        assertTrue(be.isBarDown());
    }
}
