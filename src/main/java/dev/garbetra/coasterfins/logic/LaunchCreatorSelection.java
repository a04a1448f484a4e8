/*
 * Server state maps each player's UUID to the chosen start anchor: startAtAnchor validates the
 * anchor and stores it, and finishAtTrack requires that entry, builds a span to the clicked track
 * point, binds it and clears the entry. Calls must come in that order; without a stored start,
 * finishAtTrack returns without any message. The client keeps a single static anchor that its own
 * methods set and clear.
 */
package dev.garbetra.coasterfins.logic;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.item.LaunchCreatorItem;
import dev.garbetra.coasterfins.network.OpenLaunchCreatorPayload;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Two-step selection for the launch creator: the player first picks a start anchor, then a track point.
 * The resulting span is bound to the anchor with the launch kind of the held item, and the launch creator
 * screen is opened on the client.
 */
public final class LaunchCreatorSelection {
    /**
     * Plain HashMap; an entry stays until a finish succeeds past path building or its anchor
     * behaviour is found missing.
     */
    private static final Map<UUID, BlockPos> PENDING_START = new HashMap<>();
    /**
     * Single client-side value; clientFinish and clearClientPending both just null it.
     */
    private static BlockPos clientPendingAnchor;

    private LaunchCreatorSelection() {
    }

    public static void clientStartAnchor(final BlockPos anchorPos) {
        clientPendingAnchor = anchorPos;
    }

    public static void clientFinish() {
        clientPendingAnchor = null;
    }

    public static BlockPos clientPendingAnchor() {
        return clientPendingAnchor;
    }

    public static void clearClientPending() {
        clientPendingAnchor = null;
    }

    public static boolean hasPendingStart(final Player player) {
        return PENDING_START.containsKey(player.getUUID());
    }

    public static BlockPos pendingAnchor(final Player player) {
        return PENDING_START.get(player.getUUID());
    }

    public static void startAtAnchor(final ServerPlayer player, final ServerLevel level, final BlockPos anchorPos) {
        final CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        // The anchor must both lie on the coaster graph and carry the span behaviour before it is
        // stored.
        if (graph == null || FinSpanSelection.incidentHit(level, anchorPos) == null) {
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_track"), true);
            return;
        }
        if (BlockEntityBehaviour.get(level, anchorPos, AnchorSpanBehaviour.TYPE) == null) {
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_anchor"), true);
            return;
        }
        // Overwrites any earlier pending start for the same player.
        PENDING_START.put(player.getUUID(), anchorPos);
        player.displayClientMessage(Component.translatable("message.coasterfins.launch_creator.start_set"), true);
    }

    public static void finishAtTrack(final ServerPlayer player, final ServerLevel level, final CoasterPathTrackFrame.GraphHit end) {
        final CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        final BlockPos anchorPos = PENDING_START.get(player.getUUID());
        if (graph == null || anchorPos == null || end == null) {
            return;
        }
        if (BlockEntityBehaviour.get(level, anchorPos, AnchorSpanBehaviour.TYPE) == null) {
            // A stale start is dropped so the player must pick a new anchor.
            PENDING_START.remove(player.getUUID());
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_anchor"), true);
            return;
        }
        List<FinSpanSegment> span = FinSpanSelection.buildSpanFromAnchor(graph, anchorPos, end);
        if (span == null || span.isEmpty()) {
            // fall back to the nearer node of the clicked edge
            final BlockPos endNode = end.edge() == null ? null : (end.t() < 0.5 ? end.edge().from() : end.edge().to());
            if (endNode != null) {
                span = FinSpanSelection.buildSpanBetweenAnchors(graph, anchorPos, endNode);
            }
        }
        // The pending start is kept here, so the player can click another track point.
        if (span == null || span.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_path"), true);
            return;
        }
        // Cleared before binding, so a failed bind also requires a new start.
        PENDING_START.remove(player.getUUID());
        final ItemStack held = player.getMainHandItem();
        // Only the main hand is read; any other item falls back to TRACK_CONTROL.
        final LaunchKind kind = held.getItem() instanceof LaunchCreatorItem
                ? LaunchCreatorItem.getKind(held) : LaunchKind.TRACK_CONTROL;
        if (!LaunchKindSwitch.bindSpan(level, anchorPos, span, kind, player)) {
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_anchor"), true);
            return;
        }
        player.displayClientMessage(Component.translatable("message.coasterfins.launch_creator.set"), true);
        final LaunchKindSwitch.Snapshot snap = LaunchKindSwitch.read(level, anchorPos);
        // The screen payload is sent only when the bound state can be read back.
        if (snap != null) {
            PacketDistributor.sendToPlayer(
                    player,
                    OpenLaunchCreatorPayload.from(anchorPos, snap));
        }
    }
}
