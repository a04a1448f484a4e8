/*
 * Every 20 game ticks, each server level checks all current markers. A marker is deleted after
 * failing 2 checks in a row. Air markers fail when their block has a full collision shape, and
 * water markers fail when no water is found there. A marker whose block or the block below is
 * unloaded is skipped, and its count is reset. For example, a marker that fails at tick 20 gets 1
 * strike and is deleted at tick 40 if it fails again, but a pass at tick 40 resets it.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.logic.current.CurrentGraph;
import dev.garbetra.coasterfins.logic.current.CurrentMarker;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentPick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class CurrentWaterCleanup {

    /** Server ticks between world checks. */
    private static final int INTERVAL = 20;
    /** Consecutive failed checks before deleting. */
    private static final int STRIKES = 2;

    /**
     * Strike counts keyed by marker id, shared across all levels.
     */
    private static final Map<UUID, Integer> STRIKE_COUNT = new ConcurrentHashMap<>();

    private CurrentWaterCleanup() {
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        Level raw = event.getLevel();
        if (raw.isClientSide() || !(raw instanceof ServerLevel level))
            return;
        if (level.getGameTime() % INTERVAL != 0)
            return;

        CurrentGraph graph = CurrentPaths.of(level);
        if (graph.isEmpty())
            return;

        // Failed markers are gathered first and then deleted in one call after the loop, rather
        // than while walking graph.markers().
        List<UUID> dead = new ArrayList<>();
        for (CurrentMarker m : graph.markers()) {
            BlockPos p = BlockPos.containing(m.pos.x, m.pos.y, m.pos.z);
            if (!level.isLoaded(p) || !level.isLoaded(p.below())) {
                STRIKE_COUNT.remove(m.id);
                continue;
            }
            if (markerValid(level, m)) {
                STRIKE_COUNT.remove(m.id);
                continue;
            }
            int next = STRIKE_COUNT.getOrDefault(m.id, 0) + 1;
            if (next >= STRIKES) {
                dead.add(m.id);
                STRIKE_COUNT.remove(m.id);
            } else {
                STRIKE_COUNT.put(m.id, next);
            }
        }
        if (!dead.isEmpty())
            CurrentPaths.deleteMarkers(level, dead);
    }

    private static boolean markerValid(ServerLevel level, CurrentMarker m) {
        BlockPos p = BlockPos.containing(m.pos.x, m.pos.y, m.pos.z);
        BlockState state = level.getBlockState(p);
        // Air-allowed markers count as valid whenever the block has no full-block collision shape.
        if (m.airOk)
            return !state.isCollisionShapeFullBlock(level, p);
        return CurrentPick.waterAt(level, m.pos);
    }
}
