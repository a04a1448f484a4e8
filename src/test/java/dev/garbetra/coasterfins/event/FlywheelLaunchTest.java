/*
 * Binds a flywheel launch to the start anchor of a straight 20-block edge, using a Launch Creator
 * set to flywheel. It sets the anchor's shaft speed and checks the stored charge rising to its
 * cap. A cart placed near the span's start is caught in ENGAGE. A redstone block under the anchor
 * then fires the launch. The test follows the phase through FIRE to RETURNING, checking plate
 * speed, charge drained per step, cart speed and the launch sound. creator is also used by
 * DriveTiresTest to build a Launch Creator of another kind.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;
import dev.garbetra.coasterfins.network.AdjustFlywheelLaunchPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * A Launch Creator set to FLYWHEEL binds a flywheel launch: the anchor's shaft charges it, and firing (FlywheelLaunchHandler)
 * drains the charge and launches the caught cart.
 */
class FlywheelLaunchTest {

    @Test
    void theShaftChargesTheFlywheelAndFiringDrainsItAndLaunchesTheCart() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        LaunchCreatorTest.bind(pos, a, b, creator("flywheel"));
        // The behaviour is read from anchor a, the block the bind attached it to.
        FlywheelLaunchBehaviour launch = BlockEntityBehaviour.get(Host.level(), a, FlywheelLaunchBehaviour.TYPE);
        CoasterAnchorpointBlockEntity anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a);
        assertTrue(launch.hasSpan());
        // Sent as from the client. Its 100 is the strength the plate speed below is computed from.
        PacketDistributor.sendToServer(new AdjustFlywheelLaunchPayload(a, 100, true, false));

        // 128 rpm charges toward 0.5 at 0.18 per second.
        anchor.setSpeed(128);
        Host.tick(20);
        // 20 ticks is one second, so 0.18 per second gives 0.18.
        assertEquals(0.18, launch.stored(), 1e-4);
        Host.tick(60);
        // Another 60 ticks at that rate would pass 0.5, so ending at exactly 0.5 shows the cap
        // holds.
        assertEquals(0.5, launch.stored(), 1e-6);

        ServerSubLevel cart = Track.cart(Track.onTrack(pos, -9.5));
        Host.tick(2);
        assertEquals(SpringLaunchPhase.ENGAGE, launch.getPhase());
        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        int mark = Host.level().sounds.size();
        // The first tick with power moves the phase from ENGAGE to FIRE.
        Host.tick(1);
        // Strength 100 kicks the plate off at 5 + 0.08·100 b/s.
        assertEquals(SpringLaunchPhase.FIRE, launch.getPhase());
        // 5 + 0.08 × 100 = 13 b/s.
        assertEquals(13f, launch.plateV());
        Host.tick(4);
        // Four firing steps drain 0.75/s.
        assertEquals(0.5 - 4 * 0.0375, launch.stored(), 1e-5);
        Host.tick(6);
        assertEquals(SpringLaunchPhase.RETURNING, launch.getPhase());
        // A speed above 50 b/s in +x shows the charge went into the cart.
        assertTrue(cart.linearVelocity.x > 50, "launched at " + cart.linearVelocity.x);
        assertTrue(Host.level().sounds.subList(mark, Host.level().sounds.size()).stream()
                .anyMatch(s -> s.sound() == CFSounds.FLYWHEEL_LAUNCH.get()));

        Track.remove(cart);
        Host.level().setBlock(a.below(), Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }

    /** A Launch Creator whose screen was last set to {@code kind}. */
    static ItemStack creator(String kind) {
        ItemStack s = new ItemStack(CFItems.LAUNCH_CREATOR.get());
        // Writes the LaunchKind string into the stack's custom data, for example "flywheel" or
        // "drive_tires", as the screen's last setting would.
        CustomData.update(DataComponents.CUSTOM_DATA, s, t -> t.putString("LaunchKind", kind));
        return s;
    }
}
