/*
 * Sends this dimension's current paths to clients, building a fresh payload from
 * CurrentPaths.of(level) on each call: broadcast reaches every player in the dimension, while
 * sendTo reaches one player.
 */
package dev.garbetra.coasterfins.logic.current;

import dev.garbetra.coasterfins.network.CurrentPathSyncPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server→client broadcast for the current marker graph. */
public final class CurrentPathSync {
    private CurrentPathSync() {}

    public static void broadcast(ServerLevel level) {
        CurrentPathSyncPayload payload = CurrentPathSyncPayload.from(CurrentPaths.of(level));
        PacketDistributor.sendToPlayersInDimension(level, payload);
    }

    public static void sendTo(ServerPlayer player) {
        // A player whose level is not a ServerLevel is sent nothing.
        if (player.level() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayer(player,
                    CurrentPathSyncPayload.from(CurrentPaths.of(level)));
        }
    }
}
