// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetHostIndex (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.server.level.ServerLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Per level: which rivet sub-level sits on which anchor. */
public final class RivetHostIndex {
    private static final Map<ServerLevel, RivetHostIndex> INDEX = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<RivetAnchorKey, UUID> rivets = new ConcurrentHashMap<>();
    private boolean reconciled;

    public static RivetHostIndex get(ServerLevel level) {
        return INDEX.computeIfAbsent(level, l -> new RivetHostIndex());
    }

    public List<RivetAnchorKey> anchorsOnHost(RivetHostKey host) {
        List<RivetAnchorKey> out = new ArrayList<>();
        for (RivetAnchorKey a : rivets.keySet()) if (a.host().equals(host)) out.add(a);
        return out;
    }

    public static ServerSubLevel findByAnchor(ServerLevel level, RivetAnchorKey anchor) {
        UUID id = anchor == null ? null : get(level).rivets.get(anchor);
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        SubLevel sub = id == null || c == null ? null : c.getSubLevel(id);
        return sub instanceof ServerSubLevel s && !s.isRemoved() ? s : null;
    }

    /** The host cell of this anchor is gone: the rivet there breaks off. */
    public void breakRivetAtAnchor(ServerLevel level, RivetAnchorKey anchor) {
        ServerSubLevel sub = findByAnchor(level, anchor);
        rivets.remove(anchor);
        if (sub != null) RivetRemoval.onHostBroken(level, sub);
    }

    /** Stand-in: the add-on's per-tick rivet upkeep (the first tick of a level reconciles it as after a load). */
    public static void tickLevel(ServerLevel level) {
        RivetHostIndex index = get(level);
        if (!index.reconciled) {
            index.reconciled = true;
            RivetLoadReconciler.reconcile(level);
        }
        for (Map.Entry<RivetAnchorKey, UUID> e : index.rivets.entrySet()) {
            RivetAnchorKey anchor = e.getKey();
            ServerSubLevel sub = findByAnchor(level, anchor);
            if (sub == null) continue;
            if (level.getBlockState(anchor.host().cell()).isAir()) index.breakRivetAtAnchor(level, anchor);
            else if (sub.getPlot().getEmbeddedLevelAccessor().getBlockEntity(net.minecraft.core.BlockPos.ZERO) instanceof RivetBlockEntity rivet)
                rivet.applyHostLock(sub);
        }
    }

    void put(RivetAnchorKey anchor, UUID rivetSubLevelId) {
        rivets.put(anchor, rivetSubLevelId);
    }

    void removeRivet(UUID rivetSubLevelId) {
        rivets.values().removeIf(rivetSubLevelId::equals);
    }
}
