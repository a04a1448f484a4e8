package dev.garbetra.coasterfins.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** What the add-on's common mixins change for carts on the track: snap reach, loose chain lifts, anchor behaviours. */
class CartTrackMixinsTest {

    /** A cart {@code side} blocks east of a north-south track, drifting east and north; true if the track took it. */
    static boolean snapped(BlockPos a, double side) {
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(a).add(side, 0, -5));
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
        var radius = CoasterFinsConfig.INSTANCE.keepEngagedRadius;
        assertTrue(snapped(a, 4), "4 blocks off, within the default 6");
        assertFalse(snapped(a, 7));
        radius.set(8.0);
        assertTrue(snapped(a, 7));
        radius.set(2.5);
        assertFalse(snapped(a, 4), "the setting never narrows the add-on's own 2.5");
        assertTrue(snapped(a, 2));
        radius.set(6.0);
        Track.graph().removeEdge(edge);
    }

    @Test
    void aChainLiftWithRedstoneOnItsAnchorRunsLoose() {
        BlockPos a = Host.freshPos().above(), b = a.offset(0, 0, -10);
        CoasterPathEdge edge = Track.straight(a, b);
        var anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a);
        anchor.setChainLiftShaft(Direction.Axis.X);
        anchor.setSpeed(128);
        ServerSubLevel cart = Track.cart(Vec3.atCenterOf(a).add(0, 0, -3));
        Host.tick(1);
        assertNotEquals(0, cart.linearVelocity.length(), 1e-9, "the chain pulls");
        Host.level().setBlock(a.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        cart.linearVelocity.zero();
        Track.moveTo(cart, Vec3.atCenterOf(a).add(0, 0, -3));
        Host.tick(3);
        assertEquals(0, cart.linearVelocity.length(), 1e-9, "loose: neither pulled nor held");
        Track.remove(cart);
        Host.level().setBlock(a.east(), Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }

    @Test
    void everyAnchorGetsTheSpanLaunchAndTireBehavioursAndAStrengthBox() {
        BlockPos pos = Host.freshPos();
        Host.place(Host.player(pos), pos, SimulatedCoasters.COASTER_ANCHORPOINT.get());
        var anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(pos);
        AnchorSpanBehaviour span = anchor.getBehaviour(AnchorSpanBehaviour.TYPE);
        assertNotNull(span);
        assertNotNull(anchor.getBehaviour(HydraulicLaunchBehaviour.TYPE));
        assertNotNull(anchor.getBehaviour(FlywheelLaunchBehaviour.TYPE));
        assertNotNull(anchor.getBehaviour(DriveTiresBehaviour.TYPE));
        ScrollValueBehaviour strength = anchor.getBehaviour(ScrollValueBehaviour.TYPE);
        assertEquals(50, strength.getValue());
        assertEquals(50, span.getStrengthValue());
        assertFalse(strength.isActive(), "hidden until a span is set");
        strength.setValue(500);
        assertEquals(100, span.getStrengthValue());
        Host.player(pos);
    }
}
