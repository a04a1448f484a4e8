// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetLoadReconciler (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** After a level loads: rebuilds the host index from the rivet bodies, re-keys moved hosts, drops rivets without one. */
public final class RivetLoadReconciler {
    private RivetLoadReconciler() {
    }

    public static void reconcile(ServerLevel level) {
        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) return;
        for (ServerSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !(sub.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO) instanceof RivetBlockEntity rivet)
                    || rivet.hostPos() == null) continue;
            BlockPos cell = rivet.hostPos();
            if (level.getBlockState(cell).isAir() || rivet.hasInvalidHost(level, sub)) {
                RivetRemoval.onRivetBlockRemoved(level, sub);
                continue;
            }
            RivetHostKey current = RivetHostKey.of(level, cell);
            if (!current.equals(rivet.hostKey())) rivet.rebindHost(current, rivet.face(), rivet.attachment());
            RivetHostIndex.get(level).put(new RivetAnchorKey(rivet.hostKey(), rivet.face(), rivet.attachment()), sub.getUniqueId());
            RivetPoseAlignment.alignToNominal(level, container, sub, rivet);
        }
    }
}
