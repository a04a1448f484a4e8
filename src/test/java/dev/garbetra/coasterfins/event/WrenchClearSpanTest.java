/*
 * Binds each of four span kinds in turn between the same two anchors on one straight edge, then
 * has a sneaking player use a wrench on the start anchor. Each round checks that the span is gone,
 * that the kind's own cleared message was shown and that the anchor block is still in place.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.LaunchKindSwitch;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Sneak + wrench on an anchor clears whichever span it holds (FinSpan/HydraulicLaunch/FlywheelLaunch/DriveTires ClickHandler). */
class WrenchClearSpanTest {

    @Test
    void aSneakingWrenchClickClearsTheAnchorsSpanOfEachKindWithItsMessage() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        // Keys are kind keys as detect().key() reports them; values are the middle of the message
        // key, so "hydraulic" expects message.coasterfins.hydraulic_launch.cleared.
        Map<String, String> messages = Map.of("track_control", "span", "hydraulic", "hydraulic_launch",
                "flywheel", "flywheel_launch", "drive_tires", "drive_tires");
        // Map.of gives no fixed iteration order, so the kinds may run in any order; each round
        // rebinds onto anchors whose previous span was just cleared.
        for (var kind : messages.entrySet()) {
            LaunchCreatorTest.bind(pos, a, b, FlywheelLaunchTest.creator(kind.getKey()));
            assertEquals(kind.getKey(), LaunchKindSwitch.detect(Host.level(), a).key());

            // The player is fetched each round, then given the wrench and set sneaking before the
            // click.
            ServerPlayer p = Host.player(pos);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
            p.setShiftKeyDown(true);
            assertEquals(InteractionResult.SUCCESS, Host.useOn(p, a, Direction.UP, InteractionHand.MAIN_HAND));
            assertNull(LaunchKindSwitch.detect(Host.level(), a), kind.getKey() + " cleared");
            Host.assertMessage(p, "message.coasterfins." + kind.getValue() + ".cleared");
            // Clearing the span must leave the anchor block itself.
            assertEquals(SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get(), Host.level().getBlockState(a).getBlock());
        }
        Host.player(pos);
        Track.graph().removeEdge(edge);
    }
}
