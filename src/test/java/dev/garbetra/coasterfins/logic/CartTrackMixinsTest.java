/*
 * Tests two changes the add-on's mixins make to carts on coaster track. A cart near a straight
 * edge is snapped onto it while within the radius set by CoasterFinsConfig keepEngagedRadius. A
 * chain lift whose anchor has a redstone block beside it stops moving the cart. Each test lays a
 * ten-block north-south edge, spawns a cart through Track, ticks the Host and removes what it
 * made.
 */
package dev.garbetra.coasterfins.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** What the add-on's common mixins change for carts on the track: snap reach and loose chain lifts. */
class CartTrackMixinsTest {

    /** A cart {@code side} blocks east of a north-south track, drifting east and north; true if the track took it. */
    static boolean snapped(BlockPos a, double side) {
        // The cart starts five blocks north of a's centre and side blocks east of the track.
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(a).add(side, 0, -5));
        // Velocity x 1 is eastward drift and z -2 is northward travel; a snap must cancel the
        // eastward part within one tick.
        cart.linearVelocity.set(1, 0, -2);
        Host.tick(1);
        double sideways = cart.linearVelocity.x;
        Track.remove(cart);
        return Math.abs(sideways) < 1e-9;
    }

    @Test
    void engagedCartsStayOnTheTrackWithinTheConfiguredRadius() {
        BlockPos a = Host.freshPos().above(), b = a.offset(0, 0, -10);
        CoasterPathEdge edge = Track.straight(a, b);
        // This changes a shared config value, so the test puts it back to 6.0 before it ends.
        var radius = CoasterFinsConfig.INSTANCE.keepEngagedRadius;
        assertTrue(snapped(a, 4), "4 blocks off, within the default 6");
        assertFalse(snapped(a, 7));
        radius.set(8.0);
        assertTrue(snapped(a, 7));
        radius.set(2.5);
        // With the setting at 2.5, a cart 4 blocks off is not taken but one 2 blocks off is.
        assertFalse(snapped(a, 4), "the setting never narrows the add-on's own 2.5");
        assertTrue(snapped(a, 2));
        // Restores the default of 6 for later tests.
        radius.set(6.0);
        Track.graph().removeEdge(edge);
    }

    @Test
    void aChainLiftWithRedstoneOnItsAnchorRunsLoose() {
        BlockPos a = Host.freshPos().above(), b = a.offset(0, 0, -10);
        CoasterPathEdge edge = Track.straight(a, b);
        var anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a);
        // An X-axis chain lift shaft at speed 128 on the anchor at a makes the edge drive carts.
        anchor.setChainLiftShaft(Direction.Axis.X);
        anchor.setSpeed(128);
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(a).add(0, 0, -3));
        Host.tick(1);
        assertNotEquals(0, cart.linearVelocity.length(), 1e-9, "the chain pulls");
        // The redstone block east of the anchor is what switches the lift to loose.
        Host.level().setBlock(a.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        cart.linearVelocity.zero();
        // Stopping the cart and putting it back at the same spot means any speed seen after the
        // ticks comes from the track alone.
        Track.moveTo(cart, Vec3.atCenterOf(a).add(0, 0, -3));
        Host.tick(3);
        // Three ticks with zero speed show the chain neither pulls nor holds the cart.
        assertEquals(0, cart.linearVelocity.length(), 1e-9, "loose: neither pulled nor held");
        Track.remove(cart);
        Host.level().setBlock(a.east(), Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }
}
