/*
 * Checks three client-side effects of coaster spans, each on a fresh straight track between two
 * anchors 20 blocks apart. A cart on a powered boost span plays one looping sound that fades once
 * the redstone block under the anchor is removed. A held launch creator with a pending start draws
 * selection boxes and spark particles until the item is put away. A powered chain's link phase
 * follows the cart's speed, and the links stop when the cart stops.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.registry.CFSounds;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import dev.silvergold.simulatedcoasters.client.track.ChainLiftSpanRenderer;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftDriveDirection;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** What the client makes of coaster spans: the loop a cart on a powered span plays, the launch creator's preview, loose chain links. */
class SpanClientTest {

    /**
     * Lists the sounds the engine is playing now that are span loops; other sounds are ignored.
     */
    static List<SoundInstance> loops() {
        return Minecraft.getInstance().getSoundManager().getSoundEngine().playing().stream()
                .filter(s -> s instanceof SpanLoopSound).toList();
    }

    @Test
    void aCartOnAPoweredBoostSpanPlaysOneBoostLoopThatFadesWhenThePowerGoes() {
        StandInLauncher.boot();
        BlockPos pos = Host.freshPos();
        Host.player(pos);
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        var edge = Track.straight(a, b);
        AnchorSpanBehaviour control = BlockEntityBehaviour.get(Host.level(), a, AnchorSpanBehaviour.TYPE);
        // Cart x is pos.x + 0.5, halfway between a (pos.x - 10) and b (pos.x + 10), so at fraction
        // 0.5 it lies inside the segment's 0.25 to 0.75 range.
        control.setSpan(List.of(new FinSpanSegment(a, b, 0.25, 0.75, true)));
        control.setDelayEnabled(false);
        var cart = Track.cart(new Vec3(pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() - 2.5));
        Host.tick(3);
        // Three ticks with no power must not start a loop, so the loop below comes from the power.
        assertEquals(List.of(), loops(), "unpowered: no loop");

        // The redstone block sits directly under anchor a, so setting it back to air later removes
        // the power.
        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        Host.tick(3);
        List<SoundInstance> loops = loops();
        // Exactly one loop, not one per tick or one per segment.
        assertEquals(1, loops.size());
        SoundInstance loop = loops.get(0);
        assertEquals(CFSounds.BOOST.get().getLocation(), loop.getLocation());
        assertTrue(loop.isLooping());
        // The sound sits within one block of the cart's x.
        assertEquals(pos.getX() + 0.5, loop.getX(), 1.0);

        // The power goes: the loop fades out and stops within two seconds.
        Host.level().setBlock(a.below(), Blocks.AIR.defaultBlockState(), 3);
        Host.tick(1);
        // One tick after the power goes, the loop is still playing but is fading out.
        assertTrue(((SpanLoopSound) loop).isFadingOut());
        // Forty ticks at 20 a second is the two seconds in which the loop must be gone.
        Host.tick(40);
        assertEquals(List.of(), loops());

        Track.remove(cart);
        Track.graph().removeEdge(edge);
        Host.level().setBlock(a, Blocks.AIR.defaultBlockState(), 3);
        Host.level().setBlock(b, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Each box is drawn as several outline lines that share the prefix before "/", so distinct
     * counts boxes, not lines.
     */
    static long selectionBoxes() {
        // One glow box per selection key (drawn as lines "coasterfins_sel_<i>/<n>").
        return Outliner.getInstance().getOutlines().keySet().stream().map(k -> k.toString().split("/")[0])
                .filter(k -> k.startsWith("coasterfins_sel_")).distinct().count();
    }

    @Test
    void withAPendingStartTheLaunchCreatorPreviewsTheSpanToTheTrackInSightUntilPutAway() {
        StandInLauncher.boot();
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        var edge = Track.straight(a, b);
        ServerPlayer p = Host.player(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        Host.tick(2);
        // Holding the creator alone draws nothing while no start is pending.
        assertEquals(0, selectionBoxes(), "no start, no anchor in sight");

        // The player's right click on the anchor sets the pending start (on the client too).
        Gui.useOn(a, Direction.UP, InteractionHand.MAIN_HAND);
        // The particle count before the ticks marks where new particles begin, so only sparks from
        // the preview are counted.
        int sparks = mc.level.particles.size();
        Host.tick(2);
        // Looking north across the track: the span from the anchor to there, boxed at both ends, sparks along it.
        assertEquals(2, selectionBoxes());
        assertTrue(mc.level.particles.subList(sparks, mc.level.particles.size()).stream()
                .filter(pt -> pt.options() == ParticleTypes.ELECTRIC_SPARK).count() >= 5);

        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.tick(1);
        // Emptying the hand clears the preview within a tick.
        assertEquals(0, selectionBoxes());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        Host.tick(1);
        // Holding the creator again draws nothing, so the pending start did not survive being put
        // away.
        assertEquals(0, selectionBoxes(), "putting it away dropped the pending start");
        Track.graph().removeEdge(edge);
        Host.level().setBlock(a, Blocks.AIR.defaultBlockState(), 3);
        Host.level().setBlock(b, Blocks.AIR.defaultBlockState(), 3);
        Host.player(pos);
    }

    /** The chain's link phase in one frame, as the add-on's chain renderer gets it: chain speed, then scroll phase. */
    static float chainPhase(CoasterAnchorpointBlockEntity anchor, CoasterPathGraphSpans.SpanPath path) {
        // The phase is read on the client level, at partial tick 0, so it changes only from tick
        // to tick.
        Minecraft mc = Minecraft.getInstance();
        double speed = ChainLiftDriveDirection.signedChainBlocksPerSecond(anchor, path, 0, 256, 10);
        return ChainLiftSpanRenderer.scrollPhase(speed, mc.level, 0);
    }

    @Test
    void aLooseChainsLinksScrollWithTheCartOnItInsteadOfTheMotor() {
        StandInLauncher.boot();
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = Host.freshPos();
        Host.player(pos);
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        var edge = Track.straight(a, b);
        ((CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a)).setChainLiftShaft(net.minecraft.core.Direction.Axis.X);
        // A path of one segment covering the whole edge, from 0 to 1.
        var path = new CoasterPathGraphSpans.SpanPath(List.of(new CoasterPathGraphSpans.PathSegment(edge, 0, 1)), 20);
        // The cart starts at pos.x - 5.5, on the span between a and b.
        var cart = Track.cart(new Vec3(pos.getX() - 5.5, pos.getY() + 1.5, pos.getZ() - 2.5));
        Host.tick(1);
        // The anchor is taken from the client level, where the chain phase is worked out.
        var anchor = (CoasterAnchorpointBlockEntity) mc.level.getBlockEntity(a);
        // Unpowered: the motor's speed (a still shaft) sets the links: no scroll.
        assertEquals(0f, chainPhase(anchor, path));

        // Powered (loose), a cart rolling 4 b/s along the span: 0.2 blocks a tick, a link is 0.625 blocks.
        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The cart rolls 4 blocks a second along +x, the span's direction.
        cart.linearVelocity.set(4, 0, 0);
        Host.tick(2);
        float before = chainPhase(anchor, path);
        Host.tick(1);
        float step = chainPhase(anchor, path) - before;
        // Worked through: 4 b/s over 20 ticks is 0.2 blocks a tick, and 0.2 / 0.625 = 0.32 of a
        // link. The phase wraps in 0 to 1 and may run either way, so min(|step|, 1 - |step|) turns
        // a step of 0.32, -0.32 or 0.68 into 0.32.
        assertEquals(0.32, Math.min(Math.abs(step), 1 - Math.abs(step)), 1e-3);
        // The cart stops: so do the links.
        cart.linearVelocity.set(0, 0, 0);
        Host.tick(2);
        before = chainPhase(anchor, path);
        Host.tick(1);
        // With the cart stopped and the chain still powered, the phase does not move between
        // ticks.
        assertEquals(before, chainPhase(anchor, path), 1e-6);

        Track.remove(cart);
        Track.graph().removeEdge(edge);
        // The redstone block under a is cleared along with both anchors.
        for (BlockPos at : List.of(a, b, a.below())) Host.level().setBlock(at, Blocks.AIR.defaultBlockState(), 3);
    }
}
