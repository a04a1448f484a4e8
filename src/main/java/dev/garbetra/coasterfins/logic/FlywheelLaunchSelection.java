/*
 * Runs a two-click selection that links a flywheel launch control to a stretch of coaster track.
 * The server side records the control a player clicks first in PENDING_START, keyed by player
 * UUID. A later track click passes to finishAtTrack, which builds a fin span from that control to
 * the hit point and hands it to the control. finishAtTrack does nothing until startAtAnchor has
 * armed an entry for that player. The client side keeps a single remembered anchor of its own,
 * separate from the server map.
 */
package dev.garbetra.coasterfins.logic;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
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
 * Two-stage launch span selection for Flywheel Launch controls. Like
 * {@link HydraulicLaunchSelection}, but without the end-node fallback.
 */
public final class FlywheelLaunchSelection {
	/**
	 * A second arming click overwrites the earlier anchor. Entries are removed only in
	 * finishAtTrack, either when the control is gone or when a span has been assigned.
	 */
	private static final Map<UUID, BlockPos> PENDING_START = new HashMap<>();
	/**
	 * Holds one value for the whole client, not one per player. clientFinish and
	 * clearClientPending both reset it to null.
	 */
	private static BlockPos clientPendingAnchor;

	private FlywheelLaunchSelection() {
	}

	// ---- client side ----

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

	// ---- server side ----

	public static boolean hasPendingStart(Player player) {
		return PENDING_START.containsKey(player.getUUID());
	}

	public static BlockPos pendingAnchor(Player player) {
		return PENDING_START.get(player.getUUID());
	}

	/** Arms the first stage by recording the clicked start control. */
	public static void startAtAnchor(ServerPlayer player, ServerLevel level, BlockPos anchorPos) {
		CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
		// A missing graph and an anchor with no incident track give the same no_track message, and
		// nothing is armed.
		if (graph == null || FinSpanSelection.incidentHit(level, anchorPos) == null) {
			player.displayClientMessage(Component.translatable("message.coasterfins.span.no_track"), true);
			return;
		}
		// Checking for the flywheel behaviour rejects other blocks that sit on track, so only a
		// flywheel control can be armed.
		if (BlockEntityBehaviour.get(level, anchorPos, FlywheelLaunchBehaviour.TYPE) == null) {
			player.displayClientMessage(Component.translatable("message.coasterfins.span.no_anchor"), true);
			return;
		}
		PENDING_START.put(player.getUUID(), anchorPos);
		player.displayClientMessage(Component.translatable("message.coasterfins.flywheel_launch.start_set"), true);
	}

	/**
	 * Completes the selection at the clicked track point, assigning the span
	 * from the armed control to it.
	 */
	public static void finishAtTrack(ServerPlayer player, ServerLevel level, CoasterPathTrackFrame.GraphHit end) {
		CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
		BlockPos anchorPos = PENDING_START.get(player.getUUID());
		// Returns without any message, which covers a track click made without an armed control.
		if (graph == null || anchorPos == null || end == null) {
			return;
		}
		FlywheelLaunchBehaviour control = BlockEntityBehaviour.get(level, anchorPos, FlywheelLaunchBehaviour.TYPE);
		// The control vanished between the two clicks, so the stale entry is dropped and the next
		// click must arm again.
		if (control == null) {
			PENDING_START.remove(player.getUUID());
			player.displayClientMessage(Component.translatable("message.coasterfins.span.no_anchor"), true);
			return;
		}
		List<FinSpanSegment> span = FinSpanSelection.buildSpanFromAnchor(graph, anchorPos, end);
		// The armed entry is kept here, so the player can click another track point without
		// re-arming.
		if (span == null || span.isEmpty()) {
			player.displayClientMessage(Component.translatable("message.coasterfins.span.no_path"), true);
			return;
		}
		PENDING_START.remove(player.getUUID());
		control.setSpan(span);
		control.ensureDriveShaft(player);
		player.displayClientMessage(Component.translatable("message.coasterfins.flywheel_launch.set"), true);
	}
}
