/*
 * Checks how a rivet follows its host. The rivet lives in its own sub-level body, which rivetBody
 * finds with Sable.HELPER.getContaining; expected() works out where the rivet should be from its
 * host cell and attachment offsets under the host body's pose; droppedRivets counts rivet item
 * drops near a spot. Each test places a rivet with SupportRivetsTest.placeOnTop, changes the host
 * (moves it into a body, removes it and brings it back elsewhere, or breaks it), ticks the server
 * and then checks the rivet body's position and the drops. Each test removes the bodies it made
 * and ends with Host.player(pos).
 */
package dev.garbetra.coasterfins.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import dev.silvergold.simulatedcoasters.rivet.RivetLoadReconciler;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Rivets whose host body moved or has not loaded yet stay bound to it; rivets whose host block is gone drop. */
class RivetHostSurvivalTest {

    /**
     * The sub-level that contains the rivet block's position is the body the rivet moves with; the
     * tests compare its logical pose with expected().
     */
    static ServerSubLevel rivetBody(RivetBlockEntity rivet) {
        return (ServerSubLevel) dev.ryanhcode.sable.Sable.HELPER.getContaining(Host.level(), rivet.getBlockPos());
    }

    /** Where the rivet should sit: its attach point on the host cell, under the host body's pose. */
    static Vector3d expected(ServerSubLevel host, RivetBlockEntity rivet) {
        // The attach point is built in the host plot's coordinates as the host cell corner plus
        // lx, ly, lz. For example, cell (10, 64, 3) with the (0.5, 1.0, 0.5) offsets that
        // placeOnTop sends gives (10.5, 65, 3.5), the centre of the top face. transformPosition
        // then maps it to world space.
        BlockPos c = rivet.hostPos();
        var at = rivet.attachment();
        return host.logicalPose().transformPosition(new Vector3d(c.getX() + at.lx(), c.getY() + at.ly(), c.getZ() + at.lz()));
    }

    /**
     * The block's box is grown by 3 on every side, giving a 7x7x7 region around near, and only
     * stacks of SimulatedCoasters.RIVET are counted.
     */
    static int droppedRivets(BlockPos near) {
        return Host.level().getEntitiesOfClass(ItemEntity.class, new AABB(near).inflate(3),
                e -> e.getItem().is(SimulatedCoasters.RIVET.get())).size();
    }

    /**
     * The host block under pos is moved into a fresh body 4 blocks up, and the body is then
     * shifted, so the rivet must follow a pose change and not only the assembly.
     */
    @Test
    void rivetGoesWithItsHostBlockIntoAMovingBody() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        BlockPos host = pos.below();
        RivetBlockEntity rivet = SupportRivetsTest.placeOnTop(p, host, SimulatedCoasters.RIVET.get());
        ServerSubLevel target = Track.container().createSubLevel(new Vector3d(pos.getX() + 0.5, pos.getY() + 4.5, pos.getZ() + 0.5));
        // Only the host cell is moved. Afterwards the rivet must be indexed on the plot's centre
        // block, which the first assertion checks.
        SubLevelAssemblyHelper.moveBlocks(Host.level(), List.of(host), host, null, target);
        // The pose position is changed in place, 3 blocks along x, and the two ticks give the
        // rivet's body time to catch up.
        target.logicalPose().position().add(3, 0, 0);
        Host.tick(2);
        assertNotNull(SupportRivetsTest.rivetOn(target.getPlot().getCenterBlock()));
        // With a 1e-6 tolerance the rivet body must sit exactly on the transformed attach point.
        assertTrue(expected(target, rivet).distance(rivetBody(rivet).logicalPose().position()) < 1e-6);
        // Counting around the old world cell shows the move did not drop the rivet as a broken
        // host would.
        assertEquals(0, droppedRivets(host));
        Track.remove(rivetBody(rivet));
        Track.remove(target);
        Host.player(pos);
    }

    @Test
    void rivetWaitsForAHostBodyThatHasNotLoadedYetAndLocksOnceItDoes() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // This is a one-block stone body 3 blocks above pos. The rivet goes on its plot's centre
        // cell, so the rivet's host key names this body's unique id.
        ServerSubLevel host = Track.body(Vec3.atCenterOf(pos.above(3)), Blocks.STONE);
        BlockPos cell = host.getPlot().getCenterBlock();
        RivetBlockEntity rivet = SupportRivetsTest.placeOnTop(p, cell, SimulatedCoasters.RIVET.get());
        ServerSubLevel rivetSub = rivetBody(rivet);
        // Loaded again after a restart: the rivet's body is back, its host's not yet (the plot reads empty).
        Track.remove(host);
        // Flag 3 both updates neighbours and notifies clients. The now-empty cell is what the
        // rivet sees for a host that is not loaded.
        Host.level().setBlock(cell, Blocks.AIR.defaultBlockState(), 3);
        // reconcile runs before the ticks, so the rivet has to survive both the load pass and
        // three ticks while its host is absent.
        RivetLoadReconciler.reconcile(Host.level());
        Host.tick(3);
        assertFalse(rivetSub.isRemoved());
        // The host key still holds the removed body's id, which is what lets the returning body
        // match.
        assertEquals(host.getUniqueId(), rivet.hostKey().hostSubLevelId());
        // There is no host block to count near, so drops are counted around the rivet body's own
        // position through the Vector3dc overload.
        assertEquals(0, droppedRivets(rivetSub.logicalPose().position()));

        // The host loads, somewhere else: the rivet locks onto it.
        ServerSubLevel loaded = new ServerSubLevel(Host.level(), host.getUniqueId(), host.getPlot());
        // The returning body reuses the old id and plot but sits 6 blocks east of the original
        // spot, so locking on means the rivet has to jump to the new pose.
        loaded.logicalPose().position().set(pos.getX() + 6.5, pos.getY() + 3.5, pos.getZ() + 0.5);
        Track.container().add(loaded);
        // Stone is written back through the plot's embedded accessor at its local origin before
        // the tick, so the host cell is no longer empty.
        loaded.getPlot().getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        Host.tick(1);
        // A single tick is enough for the rivet body to reach the attach point under the new pose.
        assertTrue(expected(loaded, rivet).distance(rivetSub.logicalPose().position()) < 1e-6);
        Track.remove(rivetSub);
        Track.remove(loaded);
        Host.player(pos);
    }

    /**
     * In this counterpart case the host is an ordinary world block set to air, and the rivet must
     * be removed with exactly one drop.
     */
    @Test
    void rivetOnABrokenWorldBlockStillDrops() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        RivetBlockEntity rivet = SupportRivetsTest.placeOnTop(p, pos.below(), SimulatedCoasters.RIVET.get());
        ServerSubLevel rivetSub = rivetBody(rivet);
        Host.level().setBlock(pos.below(), Blocks.AIR.defaultBlockState(), 3);
        Host.tick(2);
        // A removed body shows the rivet left with its block, and a count of exactly 1 rules out a
        // double drop.
        assertTrue(rivetSub.isRemoved());
        assertEquals(1, droppedRivets(pos));
        // Every item entity near pos is discarded, not only rivets, and the stone is put back.
        Host.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).forEach(ItemEntity::discard);
        Host.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        Host.player(pos);
    }

    /**
     * BlockPos.containing floors each coordinate, so (10.7, 64.2, -3.5) becomes (10, 64, -4), and
     * the count then runs as in the BlockPos version.
     */
    static int droppedRivets(org.joml.Vector3dc at) {
        return droppedRivets(BlockPos.containing(at.x(), at.y(), at.z()));
    }
}
