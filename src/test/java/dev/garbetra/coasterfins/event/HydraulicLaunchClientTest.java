package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * The client's mirror of a hydraulic launch predicts the plate between the server's updates and reconciles the
 * updates as they arrive (late ones included, handed to the mirror as the game's block entity data packet is).
 */
class HydraulicLaunchClientTest {

    @Test
    void theMirrorRunsTheStrokeAheadOfTheServerAndReconcilesLateUpdates() {
        BlockPos pos = Host.freshPos();
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        LaunchCreatorTest.bind(pos, a, b, FlywheelLaunchTest.creator("hydraulic"));
        HydraulicLaunchBehaviour server = BlockEntityBehaviour.get(Host.level(), a, HydraulicLaunchBehaviour.TYPE);
        CoasterAnchorpointBlockEntity anchor = (CoasterAnchorpointBlockEntity) Host.level().getBlockEntity(a);
        ServerSubLevel cart = Track.cart(Track.onTrack(pos, -9.5));
        Host.tick(3);
        HydraulicLaunchBehaviour client = BlockEntityBehaviour.get(Minecraft.getInstance().level, a, HydraulicLaunchBehaviour.TYPE);
        assertEquals(SpringLaunchPhase.ENGAGE, client.getPhase());

        // Fired: each tick the mirror takes the server's update, then steps on by itself.
        Host.level().setBlock(a.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        List<ClientboundBlockEntityDataPacket> sent = new ArrayList<>();
        List<Float> sentS = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Host.tick(1);
            sent.add(ClientboundBlockEntityDataPacket.create(anchor));
            sentS.add(server.plateS());
            assertEquals(SpringLaunchPhase.FIRE, client.getPhase());
            assertTrue(client.plateS() > server.plateS(), "predicted " + client.plateS() + " past the server's " + server.plateS());
        }
        // A stale update within FIRE's slop keeps the predicted plate; one beyond it snaps the plate back to it,
        // and the next real update snaps it forward again.
        float s = client.plateS(), v = client.plateV();
        arrive(sent.get(4), a);
        assertEquals(s, client.plateS());
        assertTrue(client.plateV() < v, "velocity averaged with the update's");
        arrive(sent.get(1), a);
        assertEquals(sentS.get(1), client.plateS());
        Host.tick(1);
        assertTrue(client.plateS() > server.plateS());

        // The mirror finishes the stroke a tick before the server; the server's last FIRE update, arriving late, is dropped.
        while (client.getPhase() == SpringLaunchPhase.FIRE) Host.tick(1);
        assertEquals(SpringLaunchPhase.FIRE, server.getPhase());
        assertTrue(server.plateS() >= 0.9f);
        ClientboundBlockEntityDataPacket lastFire = ClientboundBlockEntityDataPacket.create(anchor);
        assertEquals(SpringLaunchPhase.RETURNING, client.getPhase());
        assertEquals(1f, client.plateS());
        Host.tick(1);
        arrive(lastFire, a);
        assertEquals(SpringLaunchPhase.RETURNING, client.getPhase());
        assertEquals(1f, client.plateS());

        // Returning on the shaft, both reach READY; a late RETURNING update near the start leaves the idle plate at rest.
        anchor.setSpeed(256);
        ClientboundBlockEntityDataPacket lastReturn = null;
        while (server.getPhase() == SpringLaunchPhase.RETURNING) {
            lastReturn = ClientboundBlockEntityDataPacket.create(anchor);
            Host.tick(1);
        }
        assertEquals(SpringLaunchPhase.READY, client.getPhase());
        arrive(lastReturn, a);
        assertEquals(SpringLaunchPhase.READY, client.getPhase());
        assertEquals(0f, client.plateS());

        anchor.setSpeed(0);
        Track.remove(cart);
        Host.level().setBlock(a.below(), Blocks.AIR.defaultBlockState(), 3);
        Track.graph().removeEdge(edge);
    }

    /** An update the server sent earlier reaches the client's anchor now (the block entity data packet). */
    private static void arrive(ClientboundBlockEntityDataPacket packet, BlockPos a) {
        var level = Minecraft.getInstance().level;
        level.getBlockEntity(a).onDataPacket(new Connection(), packet, level.registryAccess());
    }
}
