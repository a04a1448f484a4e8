package dev.garbetra.coasterfins.logic;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import dev.silvergold.simulatedcoasters.rivet.RivetHostKey;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Server-side survival rules for rivets whose host is a sub-level: deciding
 * whether a rivet is kept while its host is absent, deferring host locks until
 * the host can be found, and thread-local state for reconcile and assembly moves.
 */
public final class RivetHostSurvival {
    private static final ThreadLocal<ServerLevel> RECONCILE_LEVEL = new ThreadLocal<>();
    private static final ThreadLocal<RivetBlockEntity> RECONCILE_RIVET = new ThreadLocal<>();
    /**
     * Here null means no move. NO_MOVING_HOST marks an anonymous move, so assemblyMoveActive is
     * true while movingHostId returns null.
     */
    private static final ThreadLocal<Object> MOVING_HOST = new ThreadLocal<>();
    private static final Object NO_MOVING_HOST = new Object();

    /** Rivet sub-levels with a deferred lock, keyed by dimension and re-tried each level tick. */
    private static final Map<ResourceKey<Level>, Set<UUID>> PENDING_LOCKS = new ConcurrentHashMap<>();

    private RivetHostSurvival() {
    }

    /**
     * Whether {@code rivet}'s host sub-level is neither live nor containing the
     * rivet's host position, yet is not confirmed gone, so the rivet should wait
     * for it rather than be treated as lost.
     */
    public static boolean hostPendingLoad(ServerLevel level, RivetBlockEntity rivet) {
        if (level == null || rivet == null) {
            return false;
        }
        RivetHostKey key = rivet.hostKey();
        // Rivets with no host sub-level id never wait for a load.
        if (key.hostSubLevelId() == null) {
            return false;
        }
        if (livingHost(level, key) != null) {
            return false;
        }
        // A host position already inside some sub-level is treated as resolved, not pending.
        if (Sable.HELPER.getContaining(level, rivet.hostPos()) != null) {
            return false;
        }
        return subLevelHostNotConfirmedGone(level, key);
    }

    /**
     * Defer the host lock of the rivet in {@code rivetSubLevelId} to a later level
     * tick. See {@link #onLevelTick}.
     */
    public static void scheduleHostLockRetry(ServerLevel level, UUID rivetSubLevelId) {
        if (level == null || rivetSubLevelId == null) {
            return;
        }
        // The set drops duplicates, so an id scheduled twice is retried once.
        PENDING_LOCKS.computeIfAbsent(level.dimension(), key -> ConcurrentHashMap.newKeySet())
                .add(rivetSubLevelId);
    }

    /** Drops a level's pending-lock set as the level unloads. */
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Locks still pending for this dimension are discarded rather than retried later.
            PENDING_LOCKS.remove(level.dimension());
        }
    }

    /**
     * Drains the level's deferred locks after the level has ticked. Entries whose
     * rivet sub-level or rivet block entity is gone are dropped; entries whose host
     * is still pending load stay for a later tick; the rest get their host lock applied.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Cheap exit while no dimension has anything pending.
        if (!(event.getLevel() instanceof ServerLevel level) || PENDING_LOCKS.isEmpty()) {
            return;
        }
        Set<UUID> pending = PENDING_LOCKS.get(level.dimension());
        if (pending == null || pending.isEmpty()) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // Entries are kept when there is no container, and retried on the next tick.
        if (container == null) {
            return;
        }
        for (Iterator<UUID> iterator = pending.iterator(); iterator.hasNext(); ) {
            UUID rivetId = iterator.next();
            SubLevel sub = container.getSubLevel(rivetId);
            if (!(sub instanceof ServerSubLevel rivetSubLevel) || rivetSubLevel.isRemoved()) {
                iterator.remove();
                continue;
            }
            RivetBlockEntity rivet = rivetBlockEntity(rivetSubLevel);
            if (rivet == null || rivet.isRemoved()) {
                iterator.remove();
                continue;
            }
            if (hostPendingLoad(level, rivet)) {
                // Host may still appear; retry on a later tick.
                continue;
            }
            // The entry is removed before applying, so a retry scheduled from inside applyHostLock
            // for the same id is kept.
            iterator.remove();
            rivet.applyHostLock(rivetSubLevel);
        }
        if (pending.isEmpty()) {
            // The two-argument remove drops the mapping only while it still maps to this very set.
            PENDING_LOCKS.remove(level.dimension(), pending);
        }
    }

    public static void beginReconcile(ServerLevel level) {
        // Each begin needs an endReconcile on the same thread. Otherwise the level and rivet stay
        // visible to later work on that thread.
        RECONCILE_LEVEL.set(level);
    }

    public static void endReconcile() {
        RECONCILE_LEVEL.remove();
        RECONCILE_RIVET.remove();
    }

    /** Records the rivet currently being reconciled on this thread. */
    public static void noteReconcileRivet(RivetBlockEntity rivet) {
        RECONCILE_RIVET.set(rivet);
    }

    @org.jetbrains.annotations.Nullable
    public static RivetBlockEntity reconcileRivet() {
        return RECONCILE_RIVET.get();
    }

    /**
     * Marks an assembly move of {@code sourceSubLevelId} in flight on this thread;
     * a {@code null} id marks an anonymous move.
     */
    public static void beginAssemblyMove(@org.jetbrains.annotations.Nullable UUID sourceSubLevelId) {
        // A nested begin overwrites the outer move, and a single endAssemblyMove clears both.
        MOVING_HOST.set(sourceSubLevelId == null ? NO_MOVING_HOST : sourceSubLevelId);
    }

    public static void endAssemblyMove() {
        MOVING_HOST.remove();
    }

    /** True while any assembly move is in flight on this thread. */
    public static boolean assemblyMoveActive() {
        return MOVING_HOST.get() != null;
    }

    /**
     * The source host sub-level id of the assembly move in flight, or {@code null}
     * when no move is in flight or it was anonymous.
     */
    @org.jetbrains.annotations.Nullable
    public static UUID movingHostId() {
        Object value = MOVING_HOST.get();
        return value instanceof UUID id ? id : null;
    }

    @org.jetbrains.annotations.Nullable
    public static ServerLevel reconcileLevel() {
        return RECONCILE_LEVEL.get();
    }

    /** The host sub-level of {@code key} if it exists and is not removed, otherwise {@code null}. */
    @org.jetbrains.annotations.Nullable
    public static ServerSubLevel livingHost(ServerLevel level, @org.jetbrains.annotations.Nullable RivetHostKey key) {
        if (level == null || key == null || key.hostSubLevelId() == null) {
            return null;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }
        SubLevel sub = container.getSubLevel(key.hostSubLevelId());
        if (!(sub instanceof ServerSubLevel live) || live.isRemoved()) {
            return null;
        }
        return live;
    }

    /**
     * Whether a rivet must be kept although its host position in the world is air:
     * true while its host sub-level is not confirmed gone.
     */
    public static boolean keepDespiteEmptyWorldCell(ServerLevel level, @org.jetbrains.annotations.Nullable RivetBlockEntity rivet) {
        if (level == null || rivet == null) {
            return false;
        }
        if (!level.getBlockState(rivet.hostPos()).isAir()) {
            return false;
        }
        return subLevelHostNotConfirmedGone(level, rivet.hostKey());
    }

    /** Whether host {@code key}'s rivet anchors must be kept despite an empty world cell. */
    public static boolean keepAnchorDespiteEmptyCell(ServerLevel level, RivetHostKey key) {
        // key must be non-null here, unlike in livingHost.
        if (level == null || key.hostSubLevelId() == null || !level.getBlockState(key.cell()).isAir()) {
            return false;
        }
        return subLevelHostNotConfirmedGone(level, key);
    }

    /**
     * Whether the host sub-level may still exist: no container, no registered
     * sub-level for the id, or a registered sub-level that is not removed.
     */
    private static boolean subLevelHostNotConfirmedGone(ServerLevel level, RivetHostKey key) {
        if (key.hostSubLevelId() == null) {
            return false;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            // Only a registered sub-level that is removed or is not a ServerSubLevel counts as
            // gone. A missing container or id counts as not gone.
            return true;
        }
        SubLevel found = container.getSubLevel(key.hostSubLevelId());
        if (found == null) {
            return true;
        }
        return found instanceof ServerSubLevel sub && !sub.isRemoved();
    }

    /**
     * Whether a kept rivet is stale: it is kept despite an empty world cell, but
     * its host sub-level does not cover that cell.
     */
    public static boolean staleWorldAnchor(ServerLevel level, RivetBlockEntity rivet) {
        if (!keepDespiteEmptyWorldCell(level, rivet)) {
            return false;
        }
        return !hostCoversCell(level, rivet.hostKey());
    }

    /** Whether the sub-level containing the host cell is the host sub-level itself. */
    public static boolean hostCoversCell(ServerLevel level, RivetHostKey key) {
        if (key.hostSubLevelId() == null) {
            return false;
        }
        SubLevel containing = Sable.HELPER.getContaining(level, key.cell());
        // A cell outside every sub-level is never covered.
        return containing != null && key.hostSubLevelId().equals(containing.getUniqueId());
    }

    @org.jetbrains.annotations.Nullable
    public static RivetBlockEntity rivetBlockEntity(ServerSubLevel rivetSubLevel) {
        // The rivet's block entity is looked up at the origin of its own sub-level's plot.
        BlockEntity blockEntity = rivetSubLevel.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO);
        return blockEntity instanceof RivetBlockEntity rivet ? rivet : null;
    }
}
