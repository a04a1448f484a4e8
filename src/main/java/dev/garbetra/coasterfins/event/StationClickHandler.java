/*
 * Records station span picks made with the station item, one track hit per right-click. The server
 * keeps a selection per player UUID in PENDING, and the client keeps one static selection for
 * local display; only the server sends progress messages. bindPendingSpan later takes the player's
 * server selection and turns each complete pair of hits into segment lists on a
 * StationBlockEntity.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.item.StationItem;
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

/**
 * Captures the Station Creator selection. Any right-click on a block or in the
 * air with the item records the pointed {@link CoasterPathTrackFrame.GraphHit}:
 * slot 0 is the station start, slot 1 the station end, slot 2 the pre-station
 * start and slot 3 its end; a fifth click begins a fresh selection.
 */
public class StationClickHandler {

    /** A station span and optional pre-station span picked for one station. */
    public static final class Selection {

        /**
         * Filled strictly in this order by applyPick; null means that slot has not been picked
         * yet.
         */
        public CoasterPathTrackFrame.GraphHit stationStart, stationEnd, preStart, preEnd;

        public boolean hasStation() {
            return stationStart != null && stationEnd != null;
        }

        public boolean hasPre() {
            return preStart != null && preEnd != null;
        }
    }

    /**
     * An entry lives from the player's first pick until bindPendingSpan removes it.
     */
    private static final Map<UUID, Selection> PENDING = new ConcurrentHashMap<>();

    /**
     * Reset only through clearClientSelection; picks keep accumulating into it until then.
     */
    private static Selection clientSel;

    /** Client-side selection. */
    public static Selection clientSelection() {
        return clientSel;
    }

    public static void clearClientSelection() {
        clientSel = null;
    }

    /**
     * Block and air clicks share tryPick, and the event is cancelled only when a hit was recorded.
     */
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
     * Returns false, leaving the click alone, unless the main hand holds a StationItem and a ray
     * from the player hits track.
     */
    private static boolean tryPick(Player player, Level level, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND
                || !(player.getMainHandItem().getItem() instanceof StationItem)) {
            return false;
        }
        CoasterPathTrackFrame.GraphHit hit = FinSpanSelection.rayTrack(level, player);
        if (hit == null) {
            return false;
        }
        if (level.isClientSide) {
            if (clientSel == null) {
                clientSel = new Selection();
            }
            applyPick(clientSel, hit, null);
        } else if (player instanceof ServerPlayer sp) {
            // The first pick creates the player's selection; later picks update the same object.
            applyPick(PENDING.computeIfAbsent(player.getUUID(), u -> new Selection()), hit, sp);
        }
        return true;
    }

    /**
     * Fills the first empty slot. Once all four are set, the next hit restarts the selection: the
     * fifth click becomes the new station start and the other three are cleared. msgTo is null on
     * the client, so no message is sent there.
     */
    private static void applyPick(Selection sel, CoasterPathTrackFrame.GraphHit hit, ServerPlayer msgTo) {
        if (sel.stationStart == null) {
            sel.stationStart = hit;
            msg(msgTo, "message.coasterfins.station.start_set");
        } else if (sel.stationEnd == null) {
            sel.stationEnd = hit;
            msg(msgTo, "message.coasterfins.station.end_set");
        } else if (sel.preStart == null) {
            sel.preStart = hit;
            msg(msgTo, "message.coasterfins.station.pre_start_set");
        } else if (sel.preEnd == null) {
            sel.preEnd = hit;
            msg(msgTo, "message.coasterfins.station.pre_end_set");
        } else {
            sel.stationStart = hit;
            sel.stationEnd = null;
            sel.preStart = null;
            sel.preEnd = null;
            msg(msgTo, "message.coasterfins.station.start_set");
        }
    }

    private static void msg(ServerPlayer player, String key) {
        if (player != null) {
            // Passing true shows the message above the hotbar rather than in chat.
            player.displayClientMessage(Component.translatable(key), true);
        }
    }

    /** Bind the player's pending station and pre-station spans to a station. */
    public static void bindPendingSpan(Player player, StationBlockEntity station) {
        // Removing first consumes the selection even when the graph is missing or a span fails to
        // build, so the player must pick again.
        Selection sel = PENDING.remove(player.getUUID());
        if (sel == null || station.getLevel() == null) {
            return;
        }
        CoasterPathGraph graph = CoasterPathGraphLookup.get(station.getLevel());
        if (graph == null) {
            return;
        }
        // The two spans are bound independently. A station span can be set without a pre-station
        // span, and a null or empty build leaves the station's current span untouched.
        if (sel.stationStart != null && sel.stationEnd != null) {
            List<FinSpanSegment> span = FinSpanSelection.buildSpanBetween(graph, sel.stationStart, sel.stationEnd);
            if (span != null && !span.isEmpty()) {
                station.setSpan(span);
            }
        }
        if (sel.preStart != null && sel.preEnd != null) {
            List<FinSpanSegment> pre = FinSpanSelection.buildSpanBetween(graph, sel.preStart, sel.preEnd);
            if (pre != null && !pre.isEmpty()) {
                station.setPreSpan(pre);
            }
        }
    }
}
