/*
 * Lays a straight 20-block edge and binds drive tires to it with a Launch Creator set to
 * drive_tires. The start anchor is powered from below by a redstone block and a cart is placed on
 * the span. It checks that the cart stays still while the anchor's shaft stands, the exact
 * velocity after the first step once the shaft turns, and the settled speed. It also checks for
 * smoke while the tires slip and for no particles once they are turned off through the adjust
 * payload.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.network.AdjustDriveTiresPayload;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Drive tires bound with the Launch Creator drive carts on their span at the shaft's speed while powered (DriveTiresHandler). */
class DriveTiresTest {

    @Test
    void poweredTiresWithASpinningShaftDriveACartOnTheSpanToTheTireSpeed() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        LaunchCreatorTest.bind(pos, a, b, FlywheelLaunchTest.creator("drive_tires"));
        CoasterAnchorpointBlockEntity anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a);
        ServerSubLevel cart = Track.cart(Track.onTrack(pos, 5));
        // The redstone block under anchor a powers the tires.
        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        Host.tick(2);
        assertEquals(0, cart.linearVelocity.length(), "no drive while the shaft stands still");

        // -64 rpm: -4 b/s along the span (toward its start). First step: slip -4, grip 1/(1+4/14), gain 6, over 0.05 s.
        anchor.setSpeed(-64);
        // Recording the particle count first means only particles spawned after it are searched.
        int mark = Host.level().particles.size();
        Host.tick(1);
        // Worked value: slip −4 times gain 6 is −24, divided by 1 + 4/14 ≈ 1.2857 gives ≈ −18.67
        // b/s². Over 0.05 s that is ≈ −0.933 b/s.
        assertEquals(-4 * 6 / (1 + 4 / 14.0) * 0.05, cart.linearVelocity.x, 1e-6);
        Host.tick(40);
        // Forty ticks later the cart matches the tire speed to within 0.01.
        assertEquals(-4, cart.linearVelocity.x, 0.01);
        assertTrue(Host.level().particles.subList(mark, Host.level().particles.size()).stream()
                .anyMatch(pt -> pt.options() == ParticleTypes.SMOKE));

        // With particles turned off no smoke shows.
        PacketDistributor.sendToServer(new AdjustDriveTiresPayload(a, true, false));
        Track.moveTo(cart, Track.onTrack(pos, 5));
        mark = Host.level().particles.size();
        Host.tick(2);
        // An unchanged count means no particle spawned in those two ticks.
        assertEquals(mark, Host.level().particles.size());

        Track.remove(cart);
        Host.level().setBlock(a.below(), Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }
}
