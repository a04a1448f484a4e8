/*
 * Lays a straight track edge from a fresh spot to eight blocks east, ticks once, then reads the
 * anchor's block entity on both the server level and the client level and checks it carries the
 * span control, strength scroll, both launch behaviours and the drive tires, with strength 50 from
 * the start. Only on the server is the span set and the scroll driven past its top. The edge and
 * both anchor blocks are removed at the end.
 */
package dev.garbetra.coasterfins.behaviour;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** After the start every coaster anchor, server and client mirror, carries the behaviours the mixin adds. */
class CoasterAnchorSpanMixinTest {

    @Test
    void anAnchorCarriesSpanControlStrengthScrollLaunchesAndDriveTires() {
        BlockPos pos = Host.freshPos();
        var edge = Track.straight(pos, pos.offset(8, 0, 0));
        // The tick comes before the loop, which reads the client level's block entity as well as
        // the server's.
        Host.tick(1);
        for (var level : List.of(Host.level(), Minecraft.getInstance().level)) {
            SmartBlockEntity be = (SmartBlockEntity) level.getBlockEntity(pos);
            AnchorSpanBehaviour control = be.getBehaviour(AnchorSpanBehaviour.TYPE);
            ScrollValueBehaviour strength = be.getBehaviour(ScrollValueBehaviour.TYPE);
            assertNotNull(control, level.toString());
            assertNotNull(be.getBehaviour(HydraulicLaunchBehaviour.TYPE));
            assertNotNull(be.getBehaviour(FlywheelLaunchBehaviour.TYPE));
            assertNotNull(be.getBehaviour(DriveTiresBehaviour.TYPE));
            assertEquals(50, strength.getValue());
            assertEquals(50, control.getStrengthValue());
            // The strength scroll shows only once the anchor controls a span; it is clamped to 1..100.
            assertFalse(strength.isActive());
            // The client pass checks only the defaults; setting the span and the scroll is done
            // once, on the server.
            if (level.isClientSide()) continue;
            control.setSpan(List.of(new FinSpanSegment(edge.from(), edge.to(), 0, 1, true)));
            assertTrue(strength.isActive());
            // 400 is above the top of the 1..100 range, so the strength read back through the span
            // control is 100.
            strength.setValue(400);
            assertEquals(100, control.getStrengthValue());
        }
        // Cleanup takes the edge out of the graph and clears both anchors so later tests on other
        // spots don't meet this track.
        Track.graph().removeEdge(edge);
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Host.level().setBlock(pos.offset(8, 0, 0), Blocks.AIR.defaultBlockState(), 3);
    }
}
