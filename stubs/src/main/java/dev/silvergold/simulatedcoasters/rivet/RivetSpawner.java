// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetSpawner (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.joml.Vector3d;

public final class RivetSpawner {
    private RivetSpawner() {
    }

    /** Spawns a one-block rivet sub-level on a solid host cell (its block entity at embedded BlockPos.ZERO). */
    public static ServerSubLevel tryPlace(ServerLevel level, RivetPlacement.Resolved placement) {
        if (placement == null || placement.host() == null || placement.face() == null
                || level.getBlockState(placement.host()).isAir()
                || !(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) return null;
        RivetHostKey key = RivetHostKey.of(level, placement.host());
        RivetPlacement.Attachment at = new RivetPlacement.Attachment(placement.lx(), placement.ly(), placement.lz());
        ServerSubLevel sub = container.createSubLevel(new Vector3d(placement.host().getX() + at.lx(),
                placement.host().getY() + at.ly(), placement.host().getZ() + at.lz()));
        sub.getPlot().getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, SimulatedCoasters.RIVET_BLOCK.get()
                .defaultBlockState().setValue(RivetBlock.FACING, placement.face()));
        if (!(sub.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO) instanceof RivetBlockEntity rivet)) {
            container.remove(sub);
            return null;
        }
        rivet.yRotation = RivetPlacement.wrapYRotationDegrees(placement.rotation());
        rivet.rebindHost(key, placement.face(), at);
        RivetHostIndex.get(level).put(new RivetAnchorKey(key, placement.face(), at), sub.getUniqueId());
        rivet.applyHostLock(sub);
        return sub;
    }
}
