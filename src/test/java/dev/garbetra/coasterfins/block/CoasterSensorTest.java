/*
 * Checks the coaster sensor in a running server level. A player picks a point on a straight track
 * with the sensor item, and the placed sensor binds to that point. A cart rolling through raises a
 * full signal with one sensor sound, and the signal drops after a short linger. The second test
 * drives the settings through the three toggle payloads, calls onDetection directly, and
 * round-trips the block entity through save and load. Sounds are counted only from a mark taken on
 * the level's sound list, so sounds from earlier steps are not counted.
 */
package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.network.ToggleSensorPlatesPayload;
import dev.garbetra.coasterfins.network.ToggleSensorSoundPayload;
import dev.garbetra.coasterfins.network.ToggleSensorWeightPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** A sensor bound to a track point powers its neighbours while an engaged cart is on the point. */
class CoasterSensorTest {

    /**
     * Counts the sensor sounds recorded at or after index from whose position falls inside the
     * block at pos. It compares the sound's containing block rather than its exact coordinates, so
     * any spot within that block matches.
     */
    private static long sensorSounds(BlockPos pos, int from) {
        var sounds = Host.level().sounds;
        return sounds.subList(from, sounds.size()).stream()
                .filter(s -> s.sound() == CFSounds.SENSOR.get() && BlockPos.containing(s.x(), s.y(), s.z()).equals(pos)).count();
    }

    /**
     * Places a sensor with the host helper and empties the main hand so later uses don't carry the
     * item. It then returns the block entity at pos, cast to the sensor type.
     */
    private static CoasterSensorBlockEntity placeSensor(ServerPlayer p, BlockPos pos) {
        Host.place(p, pos, CFItems.COASTER_SENSOR.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return (CoasterSensorBlockEntity) Host.level().getBlockEntity(pos);
    }

    @Test
    void sensorPickedOnTheTrackPowersItsNeighboursWhileACartPasses() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // A straight track south of the spot, one block up.
        BlockPos a = pos.offset(-4, 1, 6), b = pos.offset(4, 1, 6);
        Vec3 ca = Vec3.atCenterOf(a), cb = Vec3.atCenterOf(b);
        CoasterPathEdge edge = Track.straight(a, b);

        // Looking at the track with the sensor item picks the point; placing the sensor binds it.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.COASTER_SENSOR.get()));
        // Yaw 0 faces south (+z), where the track runs six blocks away, so this item use picks a
        // point on the track. Yaw 180 then turns the player north for the placement.
        p.setYRot(0f);
        p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        p.setYRot(180f);
        CoasterSensorBlockEntity sensor = placeSensor(p, pos);
        assertTrue(sensor.hasPoint());
        assertTrue(sensor.matchesEdge(edge));

        // A cart rolls along the track, through the picked point and on.
        ServerSubLevel cart = Track.cart(ca);
        // 10 blocks a second is 0.5 blocks a tick at 20 ticks a second. The loop's 12 ticks can
        // carry the cart up to 6 blocks from x-4, through the point picked in front of the player.
        cart.linearVelocity.set(10, 0, 0);
        int mark = Host.level().sounds.size();
        int maxPower = 0;
        // The loop stops at the first tick on which the block above sees any signal, so the
        // assertion below checks the first power level seen.
        for (int i = 0; i < 12 && maxPower == 0; i++) {
            Host.tick(1);
            maxPower = Host.level().getBestNeighborSignal(pos.above());
        }
        assertEquals(15, maxPower, "the sensor powers the block above it");
        assertEquals(1, sensorSounds(pos, mark));

        // Once the cart has gone, the signal holds for three updates and then drops.
        cart.linearVelocity.set(0, 0, 0);
        // Stopping the cart and moving it 20 blocks beyond the track's end takes it off the point.
        // The sensor still reads 15 two ticks later and 0 two ticks after that.
        cart.logicalPose().position().set(cb.x + 20, cb.y, cb.z);
        Host.tick(2);
        assertEquals(15, sensor.getPower(), "lingers");
        Host.tick(2);
        assertEquals(0, sensor.getPower());
        assertEquals(0, Host.level().getBestNeighborSignal(pos.above()));
        // The mark is not reset, so this still expects exactly the one sound from the rising edge.
        assertEquals(1, sensorSounds(pos, mark), "no sound on the falling edge");

        Track.remove(cart);
        Track.graph().removeEdge(edge);
        Host.player(pos);
    }

    @Test
    void settingsPayloadsAndSaveLoad() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        CoasterSensorBlockEntity sensor = placeSensor(p, pos);
        // One tick lets the sensor update; with no point picked it has nothing to trigger on.
        Host.tick(1);
        assertFalse(sensor.hasTrigger(), "no picks, no trigger");

        PacketDistributor.sendToServer(new ToggleSensorSoundPayload(pos, false));
        PacketDistributor.sendToServer(new ToggleSensorPlatesPayload(pos, false));
        assertFalse(sensor.isSoundEnabled());
        assertFalse(sensor.arePlatesEnabled());
        int mark = Host.level().sounds.size();
        // Detection with strength 9 sets the power to 9 directly, and with sound switched off no
        // sensor sound is recorded.
        sensor.onDetection(true, 9);
        assertEquals(9, sensor.getPower());
        assertEquals(0, sensorSounds(pos, mark), "sound switched off");

        // Switching weight mode drops the held signal.
        PacketDistributor.sendToServer(new ToggleSensorWeightPayload(pos, true));
        // Turning weight mode on clears the 9 held above. A strength of 40 sent afterwards is held
        // at the maximum of 15.
        assertTrue(sensor.isWeightMode());
        assertEquals(0, sensor.getPower());
        sensor.onDetection(true, 40);
        assertEquals(15, sensor.getPower(), "strength is clamped to 15");

        var regs = Host.level().registryAccess();
        // A fresh entity of the same type, position and state loads the full save. The asserts
        // show that both toggles, weight mode and the held power are written and read back.
        CoasterSensorBlockEntity loaded = new CoasterSensorBlockEntity(sensor.getType(), pos, sensor.getBlockState());
        loaded.loadWithComponents(sensor.saveWithFullMetadata(regs), regs);
        assertFalse(loaded.isSoundEnabled());
        assertFalse(loaded.arePlatesEnabled());
        assertTrue(loaded.isWeightMode());
        assertEquals(15, loaded.getPower());
    }
}
