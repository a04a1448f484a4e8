/*
 * Drives the fog machine through its action payload, which carries the facing, effect, numeric
 * settings, colour, invert and sound flags. The tests then check clamping, save and load, the
 * reach limit, the redstone input and the emission sound. Each test places a machine at a fresh
 * position. settings() gathers every getter into one list so whole configurations can be compared
 * in one assertion.
 */
package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.logic.FogEffect;
import dev.garbetra.coasterfins.network.FogMachineActionPayload;
import dev.garbetra.coasterfins.registry.CFBlocks;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The fog machine takes its settings from the screen's payload and follows the redstone next to it. */
class FogMachineTest {

    private static FogMachineBlockEntity place(BlockPos pos) {
        Host.place(Host.player(pos), pos, CFItems.FOG_MACHINE.get());
        return (FogMachineBlockEntity) Host.level().getBlockEntity(pos);
    }

    /**
     * Sends a full action payload facing up, with fixed out-of-range values for the numeric
     * settings so the machine's clamps decide what is stored. Only effect, amount and invert vary
     * per call, and sound is always on.
     */
    private static void send(BlockPos pos, FogEffect effect, int amount, boolean invert) {
        PacketDistributor.sendToServer(new FogMachineActionPayload(pos, Direction.UP.get3DDataValue(), effect.ordinal(),
                amount, 5, 200, 0, 500, 0, -3, 0xFF336699, invert, true));
    }

    private static List<Object> settings(FogMachineBlockEntity f) {
        return List.of(f.getEffect(), f.getAmount(), f.getLifetime(), f.getSpread(), f.getSpeed(), f.getSize(),
                f.getInterval(), f.getRise(), f.getColor(), f.isInvert(), f.isSound());
    }

    /**
     * Counts sounds since index from that match the effect's sound event at volume 0.22. This
     * leaves out other sounds of the same event played at other volumes.
     */
    private static long sounds(FogEffect effect, int from) {
        var all = Host.level().sounds;
        return all.subList(from, all.size()).stream().filter(s -> s.sound() == effect.sound() && s.volume() == 0.22f).count();
    }

    @Test
    void actionPayloadAppliesClampedSettingsTurnsTheMachineAndTheyAreSaved() {
        BlockPos pos = Host.freshPos();
        FogMachineBlockEntity fog = place(pos);
        send(pos, FogEffect.SPARKS, 99, true);
        // The sent values come back pulled into range, such as amount 99 stored as 20. The colour
        // also loses its top byte, so 0xFF336699 is stored as 0x336699.
        assertEquals(List.of(FogEffect.SPARKS, 20, 10, 90, 1, 100, 1, 0, 0x336699, true, true), settings(fog));
        assertEquals(Direction.UP, Host.level().getBlockState(pos).getValue(FogMachineBlock.FACING));

        var regs = Host.level().registryAccess();
        // A new entity built from the same position and state, and loaded from the full save, must
        // report the same settings list.
        FogMachineBlockEntity loaded = new FogMachineBlockEntity(pos, fog.getBlockState());
        loaded.loadWithComponents(fog.saveWithFullMetadata(regs), regs);
        assertEquals(settings(fog), settings(loaded));
        // An old save without the keys gets the defaults (Amount 8, not the minimum 1).
        loaded.loadWithComponents(new CompoundTag(), regs);
        assertEquals(List.of(8, 60, 3, true), List.of(loaded.getAmount(), loaded.getLifetime(), loaded.getInterval(), loaded.isSound()));

        // A player out of reach (more than 8 blocks) changes nothing.
        Host.player(pos).moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 12.5);
        send(pos, FogEffect.FOG, 4, false);
        assertEquals(FogEffect.SPARKS, fog.getEffect());
        Host.player(pos);
    }

    @Test
    void poweredFollowsTheNeighbourSignalAndTheSoundPlaysOnlyWhileEmitting() {
        BlockPos pos = Host.freshPos();
        FogMachineBlockEntity fog = place(pos);
        // A coaster sensor next to it is the redstone source: on while it detects, off once its signal lingers out.
        BlockPos sensorPos = pos.offset(1, 0, 0);
        // Flag 3 notifies neighbours and sends the change to clients, so the machine sees the new
        // block. The one-argument onDetection raises the sensor's signal at once, and POWERED is
        // already true with no tick in between.
        Host.level().setBlock(sensorPos, CFBlocks.COASTER_SENSOR.get().defaultBlockState(), 3);
        ((CoasterSensorBlockEntity) Host.level().getBlockEntity(sensorPos)).onDetection(true);
        assertTrue(Host.level().getBlockState(pos).getValue(FogMachineBlock.POWERED));
        // With no further detection, five ticks let the sensor's signal run out, and the machine's
        // POWERED property follows it down.
        Host.tick(5);
        assertFalse(Host.level().getBlockState(pos).getValue(FogMachineBlock.POWERED));
        Host.level().removeBlock(sensorPos, false);

        // Inverted and unpowered: emitting, one sound a second.
        send(pos, FogEffect.WATER, 8, true);
        int mark = Host.level().sounds.size();
        // Twenty ticks is one second, so an inverted, unpowered machine should play exactly one
        // water sound in that time.
        Host.tick(20);
        assertEquals(1, sounds(FogEffect.WATER, mark));
        // Clearing invert while unpowered stops emission, so the next second records no water
        // sound at that volume.
        send(pos, FogEffect.WATER, 8, false);
        assertFalse(fog.isEmitting());
        mark = Host.level().sounds.size();
        Host.tick(20);
        assertEquals(0, sounds(FogEffect.WATER, mark));
    }
}
