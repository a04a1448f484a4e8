package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The coaster sensor's span: picking it with the sensor item (CoasterSensorClickHandler), binding it on placement,
 * detection of engaged carts along it (CoasterSensorHandler) and the sweep of orphaned spans (TrackCleanupHandler).
 * The single-point pick is in block/CoasterSensorTest.
 */
class CoasterSensorTest {

    @Test
    void aPickedSpanDetectsCartsAlongItAndIsClearedOnceItsTrackIsGone() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterPathEdge edge = Track.straight(pos.offset(-6, 1, -3), pos.offset(6, 1, -3));
        Vec3 start = new Vec3(pos.getX() - 2.5, pos.getY() + 1.5, pos.getZ() - 2.5);

        // Two picks make a span from x-3 to x+4 (the player walks along the track between them).
        ItemStack item = new ItemStack(CFItems.COASTER_SENSOR.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        p.moveTo(start.x, pos.getY(), pos.getZ() + 2.5, 180f, 0f);
        p.gameMode.useItem(p, p.level(), item, InteractionHand.MAIN_HAND);
        p.moveTo(start.x + 7, pos.getY(), pos.getZ() + 2.5, 180f, 0f);
        p.gameMode.useItem(p, p.level(), item, InteractionHand.MAIN_HAND);
        Host.assertMessage(p, "message.coasterfins.sensor.span_set");
        p.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180f, 0f);
        CoasterSensorBlockEntity sensor = placeSensor(p, pos);
        assertTrue(sensor.hasSpan());

        // Anywhere along the span, a cart is seen; beyond its end it is not.
        ServerSubLevel cart = Track.cart(start.add(5, 0, 0));
        Host.tick(2);
        assertEquals(15, sensor.getPower());
        Track.moveTo(cart, start.add(-3, 0, 0));
        Host.tick(5);
        assertEquals(0, sensor.getPower());

        // Its track is broken up while other track remains (an edgeless graph is never swept): after two
        // sweeps, 20 ticks apart, the sensor forgets the span.
        CoasterPathEdge other = Track.straight(pos.offset(-6, 8, 20), pos.offset(6, 8, 20));
        Track.graph().removeEdge(edge);
        Host.tick(20);
        assertTrue(sensor.hasSpan());
        Host.tick(20);
        assertFalse(sensor.hasTrigger());

        Track.graph().removeEdge(other);
        Track.remove(cart);
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Placing looks down at the floor, where no track is, so the click places the block and binds the picks. */
    private static CoasterSensorBlockEntity placeSensor(ServerPlayer p, BlockPos pos) {
        p.moveTo(p.getX(), p.getY(), p.getZ(), 180f, 90f);
        Host.place(p, pos, CFItems.COASTER_SENSOR.get());
        p.moveTo(p.getX(), p.getY(), p.getZ(), 180f, 0f);
        return (CoasterSensorBlockEntity) Host.level().getBlockEntity(pos);
    }
}
