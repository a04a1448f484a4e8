/*
 * Tests that a span bound with LaunchCreatorTest.bind and switched to the hydraulic kind belongs
 * to a HydraulicLaunchBehaviour, then moves through ENGAGE, FIRE, RETURNING and READY as Host
 * ticks. A cart is caught at the plate, a redstone block below anchor a powers the stroke, and
 * spinning the anchor's shaft brings the plate home. The second test covers clamping by
 * AdjustHydraulicLaunchPayload and the plate freed when its cart is removed. It also checks that a
 * mid-stroke state comes back from a saved tag, that the shaft axis follows an idle neighbour, and
 * that switching back to track control works. Each test builds at Host.freshPos and removes what
 * it placed.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.item.LaunchCreatorItem;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.LaunchKind;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;
import dev.garbetra.coasterfins.network.AdjustHydraulicLaunchPayload;
import dev.garbetra.coasterfins.network.SetLaunchKindPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * A span switched to HYDRAULIC (SetLaunchKindPayload from the Launch Creator screen) catches a cart at its plate,
 * fires it when the anchor is powered (HydraulicLaunchHandler on the pre-physics tick) and returns on the anchor's shaft.
 */
class HydraulicLaunchTest {

    @Test
    void aHydraulicSpanCatchesACartFiresItWhenPoweredAndReturnsOnTheShaft() {
        BlockPos pos = Host.freshPos();
        // Anchors a and b sit 20 blocks apart along x at the same height and z, so Track.straight
        // gives a straight 20-block edge, the length the plate later travels back over.
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        ServerPlayer p = LaunchCreatorTest.bind(pos, a, b, new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        // The assertions below read the result with no tick in between, so the payload has been
        // applied by the time sendToServer returns; the second flag, false, is the one the
        // particles check expects.
        PacketDistributor.sendToServer(new SetLaunchKindPayload(a, "hydraulic", 80, "brake", true, false, true, true));

        HydraulicLaunchBehaviour launch = BlockEntityBehaviour.get(Host.level(), a, HydraulicLaunchBehaviour.TYPE);
        CoasterAnchorpointBlockEntity anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a);
        assertTrue(launch.hasSpan());
        // After the switch only the hydraulic behaviour holds the span; the anchor's own span
        // behaviour reports none.
        assertFalse(BlockEntityBehaviour.get(Host.level(), a, AnchorSpanBehaviour.TYPE).hasSpan(), "the span moved over");
        assertEquals(80, launch.getStrengthValue());
        assertFalse(launch.areParticlesEnabled());
        assertEquals(LaunchKind.HYDRAULIC, LaunchCreatorItem.getKind(p.getMainHandItem()), "the item remembers the kind");
        assertNotNull(anchor.getChainLiftShaftAxis(), "a drive shaft was put on the anchor");

        // The cart starts half a block past a's centre, and three ticks are enough for the plate
        // to catch it and hold it in ENGAGE.
        ServerSubLevel cart = Track.cart(Track.onTrack(pos, -9.5));
        Host.tick(3);
        assertEquals(SpringLaunchPhase.ENGAGE, launch.getPhase());
        // The cart's x is measured from pos's block centre, so -10 means x = pos.x - 9.5, which is
        // the centre of anchor a's block (pos.x - 10 + 0.5).
        assertEquals(-10, cart.logicalPose().position().x - pos.getX() - 0.5, 0.01, "pulled onto the plate, at the span start");

        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Recording the sound count before firing lets sounds(mark) return only what plays from
        // here on, in order.
        int mark = Host.level().sounds.size();
        // Eighteen ticks, 0.9 s, cover the whole stroke while the shaft is still at rest, so the
        // phase has moved on to RETURNING with the plate held at 1.0, the far end.
        Host.tick(18);
        // The stroke ran to the end and let the cart go fast; with the shaft stopped the plate stays there.
        assertEquals(SpringLaunchPhase.RETURNING, launch.getPhase());
        assertEquals(1.0f, launch.plateS());
        // Positive x points toward b, the span's end, so this is the launch direction.
        assertTrue(cart.linearVelocity.x > 40, "launched at " + cart.linearVelocity.x);
        assertEquals(java.util.List.of(CFSounds.HYDRAULIC_LAUNCH.get(), CFSounds.HYDRAULIC_RESET.get()), sounds(mark));

        // 256 rpm brings the plate back at 16 b/s: 20 blocks in 25 ticks.
        anchor.setSpeed(256);
        // At 16 b/s the plate covers 16 of the 20 blocks in 20 ticks and is still RETURNING; six
        // more ticks, 26 in all, pass the 25 the full return needs, so it reaches READY with the
        // plate at 0.
        Host.tick(20);
        assertEquals(SpringLaunchPhase.RETURNING, launch.getPhase());
        Host.tick(6);
        assertEquals(SpringLaunchPhase.READY, launch.getPhase());
        assertEquals(0f, launch.plateS());

        Track.remove(cart);
        Host.level().setBlock(a.below(), Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }

    @Test
    void settingsClampALostCartFreesThePlateAStrokeSurvivesReloadAndTheShaftFollowsNeighbourAndKind() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        LaunchCreatorTest.bind(pos, a, b, FlywheelLaunchTest.creator("hydraulic"));
        HydraulicLaunchBehaviour launch = BlockEntityBehaviour.get(Host.level(), a, HydraulicLaunchBehaviour.TYPE);
        CoasterAnchorpointBlockEntity anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a);

        // Strength 500 is clamped down to 100 and the first flag, false, turns sound off; the next
        // call's -3 is clamped up to 1, the value the reload check below still expects.
        PacketDistributor.sendToServer(new AdjustHydraulicLaunchPayload(a, 500, false, true));
        assertEquals(100, launch.getStrengthValue());
        assertFalse(launch.isSoundEnabled());
        PacketDistributor.sendToServer(new AdjustHydraulicLaunchPayload(a, -3, true, true));
        assertEquals(1, launch.getStrengthValue());

        // A caught cart that goes away frees the plate for the next one.
        ServerSubLevel cart = Track.cart(Track.onTrack(pos, -9.5));
        Host.tick(3);
        assertEquals(SpringLaunchPhase.ENGAGE, launch.getPhase());
        Track.remove(cart);
        Host.tick(1);
        assertEquals(SpringLaunchPhase.READY, launch.getPhase());

        // Mid-stroke, the anchor's saved data loaded into a fresh anchor gives back the stroke.
        cart = Track.cart(Track.onTrack(pos, -9.5));
        Host.tick(3);
        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        Host.tick(4);
        assertEquals(SpringLaunchPhase.FIRE, launch.getPhase());
        // The anchor's full save carries the hydraulic span, phase, plate position, plate velocity
        // and strength, and each is compared after loading into a new anchor six blocks up.
        CompoundTag tag = anchor.saveWithFullMetadata(Host.level().registryAccess());
        BlockPos c = pos.offset(0, 6, 0);
        Host.level().setBlock(c, SimulatedCoasters.COASTER_ANCHORPOINT_BLOCK.get().defaultBlockState(), 3);
        Host.level().getBlockEntity(c).loadWithComponents(tag, Host.level().registryAccess());
        HydraulicLaunchBehaviour loaded = BlockEntityBehaviour.get(Host.level(), c, HydraulicLaunchBehaviour.TYPE);
        assertEquals(launch.getSpanSegments(), loaded.getSpanSegments());
        assertEquals(SpringLaunchPhase.FIRE, loaded.getPhase());
        assertEquals(launch.plateS(), loaded.plateS());
        assertEquals(launch.plateV(), loaded.plateV());
        assertEquals(1, loaded.getStrengthValue());
        // The copy at c, the cart and the redstone block are removed before the shaft checks.
        Host.level().setBlock(c, Blocks.AIR.defaultBlockState(), 3);
        Track.remove(cart);
        Host.level().setBlock(a.below(), Blocks.AIR.defaultBlockState(), 3);

        // An idle shaft beside the anchor turns the anchor's shaft to its axis, but not while the anchor spins.
        Direction.Axis before = anchor.getChainLiftShaftAxis();
        // The neighbour's axis is chosen to differ from the current one (Z becomes X, anything
        // else becomes Z), and the flywheel goes north of a for Z or west of a for X, so it lies
        // along its own axis beside the anchor.
        Direction.Axis side = before == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z;
        BlockPos shaft = side == Direction.Axis.Z ? a.north() : a.west();
        // While the anchor turns at 32 rpm the flywheel leaves its axis unchanged; once the speed
        // is 0, one tick later the anchor's shaft has taken the flywheel's axis.
        anchor.setSpeed(32);
        Host.level().setBlock(shaft, AllBlocks.FLYWHEEL.get().defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, side), 3);
        Host.tick(1);
        assertEquals(before, anchor.getChainLiftShaftAxis());
        anchor.setSpeed(0);
        Host.tick(1);
        assertEquals(side, anchor.getChainLiftShaftAxis());

        Host.level().setBlock(shaft, Blocks.AIR.defaultBlockState(), 3);

        // Switched back to track control, the span moves to the anchor span with the new settings, and the shaft goes.
        PacketDistributor.sendToServer(new SetLaunchKindPayload(a, "track_control", 30, "stop", true, true, false, false));
        AnchorSpanBehaviour control = BlockEntityBehaviour.get(Host.level(), a, AnchorSpanBehaviour.TYPE);
        assertFalse(launch.hasSpan());
        assertEquals(loaded.getSpanSegments(), control.getSpanSegments());
        assertEquals(FinMode.STOP, control.getMode());
        assertEquals(30, control.getStrengthValue());
        assertNull(anchor.getChainLiftShaftAxis());
        Track.graph().removeEdge(edge);
    }

    /**
     * Returns the sound events in the level's sounds list from index mark to the end, in order, so
     * a launch can be checked against an exact sequence.
     */
    private static java.util.List<SoundEvent> sounds(int mark) {
        return Host.level().sounds.subList(mark, Host.level().sounds.size()).stream().map(s -> s.sound()).toList();
    }
}
