/*
 * Lets a player holding the sensor item pick points on a coaster track by right-clicking, cycling
 * through a start point and then an end point. On the server the picks are kept per player in a
 * UUID-keyed map; the client keeps one selection of its own. bindPendingPoint later removes the
 * player's server selection and writes it into a sensor block entity, as a span when a path
 * between both ends can be built and otherwise as a single trigger point.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;
import dev.garbetra.coasterfins.item.CoasterSensorItem;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class CoasterSensorClickHandler {

    /**
     * end is only ever set while start is already set, so hasSpan implies hasStart.
     */
    public static final class Selection {
        public CoasterPathTrackFrame.GraphHit start;
        public CoasterPathTrackFrame.GraphHit end;

        public boolean hasStart() { return start != null; }
        public boolean hasSpan() { return start != null && end != null; }
    }

    /**
     * Keyed by player UUID and holding server-side picks; entries are removed only by
     * bindPendingPoint.
     */
    private static final Map<UUID, Selection> PENDING = new ConcurrentHashMap<>();

    /**
     * The client's own selection, with no player key and no chat messages; it is null until the
     * first pick and after clearClientSelection.
     */
    private static Selection clientSel;

    public static Selection clientSelection() { return clientSel; }
    public static void clearClientSelection() { clientSel = null; }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (tryPick(event.getEntity(), event.getLevel(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (tryPick(event.getEntity(), event.getLevel(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns true only when the main hand holds the sensor item and the ray hits track, so clicks
     * that hit no track pass through untouched.
     */
    private static boolean tryPick(Player player, Level level, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return false;
        if (!(player.getMainHandItem().getItem() instanceof CoasterSensorItem)) return false;

        CoasterPathTrackFrame.GraphHit hit = FinSpanSelection.rayTrack(level, player);
        if (hit == null) return false;

        if (level.isClientSide) {
            if (clientSel == null) clientSel = new Selection();
            applyPick(clientSel, hit, null);
        } else if (player instanceof ServerPlayer sp) {
            applyPick(PENDING.computeIfAbsent(player.getUUID(), u -> new Selection()), hit, sp);
        }
        return true;
    }

    /**
     * Cycles empty to start, start to end, and full back to a new start; for example picks A, B, C
     * leave start C and end null.
     */
    private static void applyPick(Selection sel, CoasterPathTrackFrame.GraphHit hit, ServerPlayer msgTo) {
        if (sel.start == null) {
            sel.start = hit;
            sel.end = null;
            msg(msgTo, "message.coasterfins.sensor.point_set");
        } else if (sel.end == null) {
            sel.end = hit;
            msg(msgTo, "message.coasterfins.sensor.span_set");
        } else {
            sel.start = hit;
            sel.end = null;
            msg(msgTo, "message.coasterfins.sensor.point_set");
        }
    }

    private static void msg(ServerPlayer player, String key) {
        // The client passes null here, so only server picks send an action-bar message.
        if (player != null) player.displayClientMessage(Component.translatable(key), true);
    }

    public static void bindPendingPoint(Player player, CoasterSensorBlockEntity sensor) {
        // remove clears the selection even when it turns out unusable, so a later bind needs new
        // picks.
        Selection sel = PENDING.remove(player.getUUID());
        if (sel == null || sel.start == null) return;

        // Any failure to build a span (no end point, no level, no graph, or a null or empty path)
        // falls back to binding just the start point as the trigger.
        if (sel.end != null && sensor.getLevel() != null) {
            CoasterPathGraph graph = CoasterPathGraphLookup.get(sensor.getLevel());
            if (graph != null) {
                List<FinSpanSegment> span = FinSpanSelection.buildSpanBetween(graph, sel.start, sel.end);
                if (span != null && !span.isEmpty()) {
                    sensor.setSpan(span);
                    return;
                }
            }
        }
        sensor.setTrigger(sel.start);
    }
}
