/*
 * Handles a two-step, per-player selection that attaches a track span to a drive-tires block. On
 * the server, startAtAnchor checks that the level has a coaster path graph, that the track is hit
 * at the anchor and that the block carries DriveTiresBehaviour, then records the anchor under the
 * player's UUID. finishAtTrack later takes that anchor, builds a span from it to the clicked track
 * point and hands the span to the behaviour. A single static field separately mirrors the pending
 * anchor on the client.
 */
package dev.garbetra.coasterfins.logic;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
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

/**
 * Span selection for {@link DriveTiresBehaviour}, parallel to {@link FinSpanSelection}.
 */
public final class DriveTiresSelection {
    /**
     * Keyed by player UUID, so each player has at most one pending anchor, and a new start
     * replaces the old one. Entries are removed only by a successful finish or by finding that the
     * anchor's behaviour has gone.
     */
    private static final Map<UUID, BlockPos> PENDING_START = new HashMap<>();
    /**
     * There is one slot for the whole client, not one per player; clientStartAnchor sets it and
     * both clientFinish and clearClientPending set it to null.
     */
    private static BlockPos clientPendingAnchor;

    private DriveTiresSelection() {}

    public static void clientStartAnchor(BlockPos anchorPos) {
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

    public static boolean hasPendingStart(Player player) {
        return PENDING_START.containsKey(player.getUUID());
    }

    public static BlockPos pendingAnchor(Player player) {
        return PENDING_START.get(player.getUUID());
    }

    public static void startAtAnchor(ServerPlayer player, ServerLevel level, BlockPos anchorPos) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null || FinSpanSelection.incidentHit(level, anchorPos) == null) {
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_track"), true);
            return;
        }
        if (BlockEntityBehaviour.get(level, anchorPos, DriveTiresBehaviour.TYPE) == null) {
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_anchor"), true);
            return;
        }
        PENDING_START.put(player.getUUID(), anchorPos);
        player.displayClientMessage(Component.translatable("message.coasterfins.drive_tires.start_set"), true);
    }

    public static void finishAtTrack(ServerPlayer player, ServerLevel level, CoasterPathTrackFrame.GraphHit end) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        BlockPos anchorPos = PENDING_START.get(player.getUUID());
        // Returns without a message and leaves any pending anchor in place, so a later finish can
        // still succeed once graph, anchor and end are all present.
        if (graph == null || anchorPos == null || end == null) return;

        DriveTiresBehaviour control = BlockEntityBehaviour.get(level, anchorPos, DriveTiresBehaviour.TYPE);
        // The anchor block may have changed since the start click, so the behaviour is looked up
        // again; if it has gone, the pending start is dropped because it can no longer complete.
        if (control == null) {
            PENDING_START.remove(player.getUUID());
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_anchor"), true);
            return;
        }

        List<FinSpanSegment> span = FinSpanSelection.buildSpanFromAnchor(graph, anchorPos, end);
        // The pending anchor is kept here, so the player can retry by picking a different end
        // point without setting the start again.
        if (span == null || span.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.coasterfins.span.no_path"), true);
            return;
        }

        // The pending entry is cleared only after the span has been validated, and before the
        // behaviour is updated.
        PENDING_START.remove(player.getUUID());
        control.setSpan(span);
        control.ensureDriveShaft(player);
        player.displayClientMessage(Component.translatable("message.coasterfins.drive_tires.set"), true);
    }
}
