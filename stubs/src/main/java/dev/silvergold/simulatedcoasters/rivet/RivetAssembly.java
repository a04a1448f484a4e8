// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetAssembly (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import java.util.UUID;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Rivets follow their host cells when Sable moves blocks into another body. */
public final class RivetAssembly {
    private RivetAssembly() {
    }

    public static void onHostBlocksMoved(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform, Iterable<BlockPos> movedSources,
            UUID sourceSubLevelId) {
        RivetHostIndex index = RivetHostIndex.get(level);
        for (BlockPos src : movedSources) {
            for (RivetAnchorKey anchor : index.anchorsOnHost(new RivetHostKey(sourceSubLevelId, src.immutable()))) {
                rebindAnchor(index, level, anchor, new RivetHostKey(transform.targetSubLevelId(), transform.apply(src)), transform);
            }
        }
    }

    /** Moves one rivet to its host's new cell: index entry, saved host and pose. */
    public static void rebindAnchor(RivetHostIndex index, ServerLevel level, RivetAnchorKey anchor, RivetHostKey newHostKey,
            SubLevelAssemblyHelper.AssemblyTransform transform) {
        ServerSubLevel sub = RivetHostIndex.findByAnchor(level, anchor);
        if (sub == null || !(sub.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO) instanceof RivetBlockEntity rivet)) return;
        index.removeRivet(sub.getUniqueId());
        index.put(new RivetAnchorKey(newHostKey, anchor.face(), anchor.attachment()), sub.getUniqueId());
        rivet.rebindHost(newHostKey, anchor.face(), anchor.attachment());
        rivet.applyHostLock(sub);
    }
}
