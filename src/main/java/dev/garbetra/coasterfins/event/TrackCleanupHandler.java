/*
 * Once every 20 game ticks on each server level, walks the anchor, hydraulic, flywheel,
 * drive-tire, sensor and station registry snapshots and clears any span or trigger whose track
 * edges have been missing from the level's coaster path graph on two consecutive sweeps. strike
 * keeps a per-object miss count in the shared weak map and resets it on any sweep where the edges
 * are present. allSegmentsPresent and edgePresent test each segment against every graph edge, in
 * either direction. Removed or span-less objects have their counts dropped, and a station's
 * pre-span is counted under a separate key so it can be cleared on its own.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;
import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.logic.AnchorSpanRegistry;
import dev.garbetra.coasterfins.logic.CoasterSensorRegistry;
import dev.garbetra.coasterfins.logic.DriveTiresRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.FlywheelLaunchRegistry;
import dev.garbetra.coasterfins.logic.HydraulicLaunchRegistry;
import dev.garbetra.coasterfins.logic.StationRegistry;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/*
 * Every INTERVAL ticks, clears track-bound spans and triggers whose track edges
 * are no longer present in the compiled coaster path graph. An edge pair counts
 * as present in either direction.
 *
 * We require two consecutive absent sweeps (STRIKES) before clearing, so a
 * span is not lost on a transient gap in the graph.
 */
public final class TrackCleanupHandler {
    private TrackCleanupHandler() {}

    /**
     * Sweep period in game ticks: with the modulo test, sweeps run at game times 0, 20, 40 and so
     * on, which is about once a second at the standard 20 ticks per second.
     */
    private static final int INTERVAL = 20;
    /**
     * Number of consecutive absent sweeps needed before clearing. With 2, an edge missing at time
     * 20 and still missing at 40 is cleared at 40, while a reappearance at 40 resets the count.
     */
    private static final int STRIKES = 2;
    /**
     * Miss counts keyed by block entity or by a station's pre-span key. Entries are removed
     * explicitly on presence, on clearing and on removal, and weak keys also let them go once the
     * key object is otherwise unreachable.
     */
    private static final Map<Object, Integer> STRIKE_COUNT = new WeakHashMap<>();

    public static void onLevelTick(final LevelTickEvent.Post event) {
        final Level raw = event.getLevel();
        if (raw.isClientSide() || !(raw instanceof final ServerLevel level)) return;
        if (level.getGameTime() % INTERVAL != 0L) return;

        final CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        // A missing or edgeless graph skips the whole sweep without touching any count, so it
        // never counts as a strike against every span at once.
        if (graph == null || graph.edges().isEmpty()) return;

        // Anchor span
        for (final var anchor : AnchorSpanRegistry.snapshot(level)) {
            // Dead or span-less entries drop their count, so a span set later starts from zero
            // strikes.
            if (anchor.isRemoved() || !anchor.hasSpan()) {
                STRIKE_COUNT.remove(anchor);
                continue;
            }
            // strike returns true only on the second consecutive absent sweep; the count is then
            // removed so a re-created span starts fresh. The next three loops follow the same
            // pattern.
            if (strike(anchor, allSegmentsPresent(graph, anchor.getSpanSegments()))) {
                anchor.clearSpan();
                STRIKE_COUNT.remove(anchor);
            }
        }

        // Hydraulic launch span
        for (final var hydraulic : HydraulicLaunchRegistry.snapshot(level)) {
            if (hydraulic.isRemoved() || !hydraulic.hasSpan()) {
                STRIKE_COUNT.remove(hydraulic);
                continue;
            }
            if (strike(hydraulic, allSegmentsPresent(graph, hydraulic.getSpanSegments()))) {
                hydraulic.clearSpan();
                STRIKE_COUNT.remove(hydraulic);
            }
        }

        // Flywheel launch span
        for (final var flywheel : FlywheelLaunchRegistry.snapshot(level)) {
            if (flywheel.isRemoved() || !flywheel.hasSpan()) {
                STRIKE_COUNT.remove(flywheel);
                continue;
            }
            if (strike(flywheel, allSegmentsPresent(graph, flywheel.getSpanSegments()))) {
                flywheel.clearSpan();
                STRIKE_COUNT.remove(flywheel);
            }
        }

        // Drive-tires span
        for (final var tires : DriveTiresRegistry.snapshot(level)) {
            if (tires.isRemoved() || !tires.hasSpan()) {
                STRIKE_COUNT.remove(tires);
                continue;
            }
            if (strike(tires, allSegmentsPresent(graph, tires.getSpanSegments()))) {
                tires.clearSpan();
                STRIKE_COUNT.remove(tires);
            }
        }

        // Coaster sensor trigger: checked against its span if it has one,
        // otherwise against its single trigger edge.
        for (final CoasterSensorBlockEntity sensor : CoasterSensorRegistry.snapshot(level)) {
            if (sensor.isRemoved() || !sensor.hasTrigger()) {
                STRIKE_COUNT.remove(sensor);
                continue;
            }
            // A sensor with a span needs every segment present; otherwise its single from/to pair
            // is tested, and a null end counts as absent.
            final boolean present = sensor.hasSpan()
                ? allSegmentsPresent(graph, sensor.getSpan())
                : edgePresent(graph, sensor.triggerFrom(), sensor.triggerTo());
            if (strike(sensor, present)) {
                sensor.clearTrigger();
                STRIKE_COUNT.remove(sensor);
            }
        }

        // Station span. The pre-span is checked separately; if only the
        // pre-track is missing, only the pre-span is cleared.
        for (final StationBlockEntity station : StationRegistry.snapshot(level)) {
            // Both the station key and its pre-span key are dropped here, so no pre-span count
            // carries over to a later span.
            if (station.isRemoved() || !station.hasSpan()) {
                STRIKE_COUNT.remove(station);
                STRIKE_COUNT.remove(station.preStrikeKey());
                continue;
            }
            // Losing the main span clears it and, via continue, skips the pre-span check for this
            // sweep.
            if (strike(station, allSegmentsPresent(graph, station.getSpan()))) {
                station.clearSpan();
                STRIKE_COUNT.remove(station);
                STRIKE_COUNT.remove(station.preStrikeKey());
                continue;
            }
            // The pre-span is counted under its own key in STRIKE_COUNT.
            if (station.hasPreSpan()
                && strike(station.preStrikeKey(), allSegmentsPresent(graph, station.getPreSpan()))) {
                station.clearPreSpan();
                STRIKE_COUNT.remove(station.preStrikeKey());
            }
        }
    }

    /**
     * Updates the miss count for key and reports whether it has reached STRIKES. A present result
     * removes the entry and returns false; an absent one increments from 0, so a first miss stores
     * 1 (false) and a second stores 2 (true).
     */
    private static boolean strike(final Object key, final boolean present) {
        if (present) {
            STRIKE_COUNT.remove(key);
            return false;
        }
        final int next = STRIKE_COUNT.getOrDefault(key, 0) + 1;
        STRIKE_COUNT.put(key, next);
        return next >= STRIKES;
    }

    /**
     * True only when every segment's edge exists; an empty span yields true and so is never
     * cleared by this test.
     */
    private static boolean allSegmentsPresent(final CoasterPathGraph graph, final List<FinSpanSegment> span) {
        for (final FinSpanSegment seg : span) {
            if (!edgePresent(graph, seg.from(), seg.to())) return false;
        }
        return true;
    }

    /**
     * Linear scan over all graph edges that matches the pair in either orientation; cost per sweep
     * grows with edge count times segments checked.
     */
    private static boolean edgePresent(final CoasterPathGraph graph, final BlockPos from, final BlockPos to) {
        if (from == null || to == null) return false;
        for (final CoasterPathEdge edge : graph.edges()) {
            if ((edge.from().equals(from) && edge.to().equals(to)) || (edge.from().equals(to) && edge.to().equals(from))) return true;
        }
        return false;
    }
}
