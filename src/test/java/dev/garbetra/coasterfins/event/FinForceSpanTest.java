package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.block.CoasterFinBlockEntity;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.registry.CFBlocks;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * A powered coaster fin's span (FinForceSpanHandler on the pre-physics tick) pushes engaged carts riding on it:
 * BOOST toward the span's end, BRAKE toward strength·0.3 b/s, STOP to a hold, with sound and particles after.
 */
class FinForceSpanTest {

    @Test
    void aPoweredBoostSpanPushesACartOnItTowardItsEnd() {
        BlockPos pos = Host.freshPos();
        CoasterPathEdge edge = Track.straight(pos.offset(-10, 1, -3), pos.offset(10, 1, -3));
        // The span covers the middle half of the edge, driven from +x toward -x.
        CoasterFinBlockEntity fin = fin(pos, new FinSpanSegment(edge.from(), edge.to(), 0.25, 0.75, false), "boost", 50);
        ServerSubLevel cart = Track.cart(Track.onTrack(pos, 0));
        Host.tick(2);
        assertEquals(0, cart.linearVelocity.length(), "an unpowered fin does nothing");

        Host.level().setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        int mark = Host.level().particles.size();
        Host.tick(1);
        // 60 b/s² at strength 50/50 over one 0.05 s step.
        assertEquals(-3.0, cart.linearVelocity.x, 1e-6);
        assertEquals(0, cart.linearVelocity.z, 1e-6);
        assertTrue(Host.level().particles.subList(mark, Host.level().particles.size()).stream()
                .anyMatch(pt -> pt.options() == ParticleTypes.FIREWORK));

        Track.remove(cart);
        clear(pos, edge, fin);
    }

    @Test
    void brakeSteersTowardItsCruiseStopHoldsAndCartsOffTheSpanAreLeftAlone() {
        BlockPos pos = Host.freshPos();
        CoasterPathEdge edge = Track.straight(pos.offset(-10, 1, -3), pos.offset(10, 1, -3));
        CoasterFinBlockEntity fin = fin(pos, new FinSpanSegment(edge.from(), edge.to(), 0.25, 0.75, true), "brake", 10);
        Host.level().setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Carts are engaged from the physics step after they appear on the track.
        ServerSubLevel cart = Track.cart(Track.onTrack(pos, -4));
        Host.tick(1);

        // Strength 10 cruises at 3 b/s; each step changes the speed by at most 3 b/s.
        cart.linearVelocity.set(8, 0, 0);
        Host.tick(1);
        assertEquals(5.0, cart.linearVelocity.x, 1e-6);
        Host.tick(1);
        assertEquals(3.0, cart.linearVelocity.x, 1e-6);
        cart.linearVelocity.set(-1, 0, 0);
        Host.tick(1);
        assertEquals(2.0, cart.linearVelocity.x, 1e-6);

        // Beyond the span's end nothing pushes.
        Track.moveTo(cart, Track.onTrack(pos, 7));
        cart.linearVelocity.set(0, 0, 0);
        Host.tick(1);
        assertEquals(0, cart.linearVelocity.length());

        // STOP: a slow cart entering is held still, and the stop sound plays once.
        fin = fin(pos, new FinSpanSegment(edge.from(), edge.to(), 0.25, 0.75, true), "stop", 50);
        Track.moveTo(cart, Track.onTrack(pos, -2));
        cart.linearVelocity.set(2, 0, 0);
        int mark = Host.level().sounds.size();
        Host.tick(10);
        assertEquals(0, cart.linearVelocity.length(), 0.05);
        assertEquals(1, Host.level().sounds.subList(mark, Host.level().sounds.size()).stream()
                .filter(s -> s.sound() == CFSounds.STOP.get()).count());

        Track.remove(cart);
        clear(pos, edge, fin);
    }

    /** A fin at {@code pos} whose span, mode and strength come from saved data (the only way a fin gets a span). */
    private static CoasterFinBlockEntity fin(BlockPos pos, FinSpanSegment seg, String mode, int strength) {
        Host.level().setBlock(pos, CFBlocks.COASTER_FIN.get().defaultBlockState(), 3);
        CoasterFinBlockEntity fin = (CoasterFinBlockEntity) Host.level().getBlockEntity(pos);
        CompoundTag tag = fin.saveWithFullMetadata(Host.level().registryAccess());
        ListTag list = new ListTag();
        list.add(seg.write());
        tag.put("SpanSegments", list);
        tag.putString("SpanMode", mode);
        tag.putInt("ScrollValue", strength);
        fin.loadWithComponents(tag, Host.level().registryAccess());
        return fin;
    }

    private static void clear(BlockPos pos, CoasterPathEdge edge, CoasterFinBlockEntity fin) {
        Host.level().setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }
}
