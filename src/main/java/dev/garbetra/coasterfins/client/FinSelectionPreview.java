package dev.garbetra.coasterfins.client;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.event.CoasterSensorClickHandler;
import dev.garbetra.coasterfins.event.StationClickHandler;
import dev.garbetra.coasterfins.item.CoasterSensorItem;
import dev.garbetra.coasterfins.item.LaunchCreatorItem;
import dev.garbetra.coasterfins.item.StationItem;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.LaunchCreatorSelection;
import dev.silvergold.simulatedcoasters.client.track.ChainLiftPreviewParticles;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.PathSegment;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.SpanPath;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client preview for the selection steps of the launch creator, sensor and station tools:
 * <ul>
 *   <li><b>Launch</b>: hovering an anchor block shows its start glow box; with a start anchor pending,
 *       hovering a track shows the traced span and its end glow boxes.</li>
 *   <li><b>Sensor</b>: hovering a track shows its glow box; once a start is set, the traced span to the
 *       hovered track (item-held, or pending).</li>
 *   <li><b>Station</b>: hovering a track shows its glow box; once a start is set, the traced station span
 *       to the hovered track.</li>
 *   <li><b>Pre-launch</b>: once a station span exists, hovering a track shows the pre-launch glow box,
 *       then the pre-launch span once its start is set.</li>
 * </ul>
 * Traced paths also get travel particles.
 */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class FinSelectionPreview {

    /** Launch station color. */
    private static final int STATION_COLOR = 0xFFFFFFFF;
    /** Pre-launch color. */
    private static final int PRE_COLOR = 0xFFFFC14D;

    private FinSelectionPreview() {}

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // With no player or level, or while paused, clear every outline so boxes from the last
        // tick don't stay on screen.
        if (player == null || level == null || mc.isPaused()) {
            SelectionOutline.clearAll();
            return;
        }

        ItemStack held = player.getMainHandItem();
        boolean holdingLaunchCreator = held.getItem() instanceof LaunchCreatorItem;
        boolean holdingSensor = held.getItem() instanceof CoasterSensorItem;
        boolean holdingStation = held.getItem() instanceof StationItem;
        StationClickHandler.Selection stationSel = StationClickHandler.clientSelection();
        boolean stationPending = stationSel != null && stationSel.stationStart != null;
        CoasterSensorClickHandler.Selection sensorSel = CoasterSensorClickHandler.clientSelection();
        boolean sensorPending = sensorSel != null && sensorSel.hasStart();

        if (!holdingLaunchCreator) {
            // Putting the launch creator away drops its pending start anchor. Sensor and station
            // selections are kept and can still be drawn without their item.
            LaunchCreatorSelection.clearClientPending();
        }

        // Redraw when any tool we handle is held or pending; clear only when nothing applies.
        if (!holdingLaunchCreator && !holdingSensor && !holdingStation && !stationPending && !sensorPending) {
            SelectionOutline.clearAll();
            return;
        }

        float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
        // Every box for this tick is drawn between begin() and end().
        SelectionOutline.begin();
        // At most three trails per tick: one from the launch creator or the sensor (they exclude
        // each other), plus the station span and the pre-launch span.
        List<CoasterPathGraphSpans.SpanPath> trails = new ArrayList<>(3);

        if (holdingLaunchCreator) {
            BlockPos startAnchor = LaunchCreatorSelection.clientPendingAnchor();
            int color = 0xFF6AE0FF;  // launch creator color
            CoasterPathTrackFrame.GraphHit hover = FinSpanSelection.rayTrack(level, player, startAnchor);
            if (startAnchor != null) {
                // Second click pending: trace the span from the start anchor to the hovered track.
                if (hover != null) {
                    CoasterPathGraphSpans.SpanPath path = FinSpanSelection.buildSpanPathFromAnchor(
                            level, startAnchor, hover, partial);
                    addTrail(trails, path, level, partial, color);
                }
            } else {
                // First click: preview which start anchor would be picked, only while hovering an anchor block.
                CoasterPathTrackFrame.GraphHit anchorHit = anchorHoverHit(mc, level);
                if (anchorHit != null) {
                    SelectionOutline.box(level, anchorHit.edge(), anchorHit.t(), partial, color);
                }
            }
        } else if (holdingSensor || sensorPending) {
            // Ray the track only while the sensor is held; a pending selection without it draws no hover.
            CoasterPathTrackFrame.GraphHit hover = holdingSensor ? FinSpanSelection.rayTrack(level, player) : null;
            drawSensor(level, sensorSel, hover, partial, trails);
        }

        // The station is an independent if, not part of the else chain, so a pending station span
        // stays visible while the launch creator or sensor is held.
        if (holdingStation || stationPending) {
            CoasterPathTrackFrame.GraphHit hover = holdingStation ? FinSpanSelection.rayTrack(level, player) : null;
            drawStation(level, stationSel, hover, partial, trails);
        }
        SelectionOutline.end();

        // Travel particles along each traced path, spawned every other tick.
        if ((level.getGameTime() & 1L) == 0L) {
            for (SpanPath path : trails) {
                ChainLiftPreviewParticles.spawnSpanAlongPath(level, path, partial);
            }
        }
    }

    /** Sensor span selection: the finished span, or the pending start plus the hovered track. */
    private static void drawSensor(Level level, CoasterSensorClickHandler.Selection sel,
            CoasterPathTrackFrame.GraphHit hover, float partial, List<SpanPath> trails) {
        // With no start, only the hovered track is boxed, using the box overload that takes no
        // color argument.
        if (sel == null || sel.start == null) {
            if (hover != null) {
                SelectionOutline.box(level, hover.edge(), hover.t(), partial);
            }
            return;
        }
        if (sel.hasSpan()) {
            // Both ends already set: draw the finished span.
            addTrail(trails, FinSpanSelection.buildSpanPathBetween(level, sel.start, sel.end, partial),
                    level, partial, STATION_COLOR);
            return;
        }
        // Start set but no end yet. The start box is always shown, and the hover becomes a live
        // trace.
        boxHit(level, sel.start, partial, STATION_COLOR);
        if (hover != null) {
            SpanPath live = FinSpanSelection.buildSpanPathBetween(level, sel.start, hover, partial);
            // When no span path comes back between start and hover, the hovered track is boxed
            // alone so the target stays visible.
            if (live != null) {
                addTrail(trails, live, level, partial, STATION_COLOR);
            } else {
                boxHit(level, hover, partial, STATION_COLOR);
            }
        }
    }

    /**
     * Station selection: station span (or its pending start plus the hovered track), then the
     * pre-launch span (or its pending start plus the hovered track).
     */
    private static void drawStation(Level level, StationClickHandler.Selection sel,
            CoasterPathTrackFrame.GraphHit hover, float partial, List<SpanPath> trails) {
        if (sel == null) {
            // Nothing pending: just the hovered track.
            if (hover != null) {
                SelectionOutline.box(level, hover.edge(), hover.t(), partial, STATION_COLOR);
            }
            return;
        }
        // The station part and the pre-launch part are drawn one after the other, so both can show
        // in the same tick.
        if (sel.hasStation()) {
            addTrail(trails, FinSpanSelection.buildSpanPathBetween(
                    level, sel.stationStart, sel.stationEnd, partial), level, partial, STATION_COLOR);
        } else if (sel.stationStart != null) {
            boxHit(level, sel.stationStart, partial, STATION_COLOR);
            if (hover != null) {
                SpanPath live = FinSpanSelection.buildSpanPathBetween(
                        level, sel.stationStart, hover, partial);
                if (live != null) {
                    addTrail(trails, live, level, partial, STATION_COLOR);
                } else {
                    boxHit(level, hover, partial, STATION_COLOR);
                }
            }
        } else if (hover != null) {
            // No station start yet: the hover previews where the station would begin.
            boxHit(level, hover, partial, STATION_COLOR);
        }
        // A finished pre-launch span ends the preview. No pre-launch hover box is drawn after it.
        if (sel.hasPre()) {
            addTrail(trails, FinSpanSelection.buildSpanPathBetween(
                    level, sel.preStart, sel.preEnd, partial), level, partial, PRE_COLOR);
            return;
        }
        if (sel.preStart != null) {
            boxHit(level, sel.preStart, partial, PRE_COLOR);
            if (hover != null) {
                SpanPath live = FinSpanSelection.buildSpanPathBetween(level, sel.preStart, hover, partial);
                if (live != null) {
                    addTrail(trails, live, level, partial, PRE_COLOR);
                } else {
                    boxHit(level, hover, partial, PRE_COLOR);
                }
            }
        } else if (sel.hasStation() && hover != null) {
            // Pre-launch hasn't started yet but a station exists: hovering previews its start.
            boxHit(level, hover, partial, PRE_COLOR);
        }
    }

    /** Draws a traced span path as its two end glow boxes and queues it for particle travel. */
    private static void addTrail(List<SpanPath> trails, SpanPath path, Level level, float partial, int color) {
        // A null or empty path draws nothing and is not queued for particles. This check also
        // guards the get(0) below.
        if (path == null || path.segments().isEmpty()) {
            return;
        }
        trails.add(path);
        PathSegment first = path.segments().get(0);
        PathSegment last = path.segments().get(path.segments().size() - 1);
        // Boxes sit at the first segment's tStart and the last segment's tEnd. A one-segment path
        // boxes both ends of that same segment.
        SelectionOutline.box(level, first.edge(), first.tStart(), partial, color);
        SelectionOutline.box(level, last.edge(), last.tEnd(), partial, color);
    }

    /** Glow box around a track hit in world space. */
    private static void boxHit(Level level, CoasterPathTrackFrame.GraphHit hit, float partial, int color) {
        if (hit != null && hit.edge() != null) {
            SelectionOutline.box(level, hit.edge(), hit.t(), partial, color);
        }
    }

    /**
     * The track hit incident to the anchor block under the crosshair.
     * Returns {@code null} when not looking at a block carrying an anchor span behaviour.
     */
    private static CoasterPathTrackFrame.GraphHit anchorHoverHit(Minecraft mc, ClientLevel level) {
        // The instanceof check also rejects a null hitResult and entity hits.
        if (!(mc.hitResult instanceof BlockHitResult bhr)) {
            return null;
        }
        BlockPos pos = bhr.getBlockPos();
        // Only blocks carrying an AnchorSpanBehaviour count as anchor hovers.
        if (BlockEntityBehaviour.get(level, pos, AnchorSpanBehaviour.TYPE) == null) {
            return null;
        }
        return FinSpanSelection.incidentHit(level, pos);
    }
}
