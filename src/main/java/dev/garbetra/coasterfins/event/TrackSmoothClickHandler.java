/*
 * Handles right-clicks made with the track smoother in the main hand, both on blocks and in the
 * air, by routing both events through handle. A plain click ray-traces a track edge, then on the
 * server finds its connected network, smooths it and reports handle, banked and edge counts. A
 * sneaking click asks TrackSmoother to undo a previous smoothing and reports how many were
 * restored. Whenever handle returns true the event is cancelled with SUCCESS, so the normal use
 * action does not run.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.item.TrackSmootherItem;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.TrackSmoother;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking track with the Track Smoother smooths the track network
 * around the hit edge. Shift+right-click undoes a previous smoothing.
 */
public class TrackSmoothClickHandler {

    @SubscribeEvent
    public void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onRightClickItem(final PlayerInteractEvent.RightClickItem event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns whether the click was consumed. Off-hand events and other items return false and
     * pass through untouched. The client runs the same checks and also returns true, so both sides
     * cancel alike, while only the server changes track and sends messages.
     */
    private static boolean handle(final Player player, final InteractionHand hand, final Level rawLevel) {
        if (hand != InteractionHand.MAIN_HAND) return false;
        if (!(player.getMainHandItem().getItem() instanceof TrackSmootherItem)) return false;

        final boolean undo = player.isShiftKeyDown();
        if (!undo) {
            final CoasterPathTrackFrame.GraphHit hit = FinSpanSelection.rayTrack(rawLevel, player);
            // A ray miss leaves the event uncancelled, so normal block or item use still happens.
            if (hit == null) return false;
            if (!rawLevel.isClientSide && rawLevel instanceof final ServerLevel level && player instanceof final ServerPlayer serverPlayer) {
                final TrackSmoother.Network network = TrackSmoother.findNetwork(level, hit.edge());
                // A null or edgeless network reports no_track but still consumes the click.
                if (network == null || network.edges().isEmpty()) {
                    serverPlayer.displayClientMessage(
                        Component.translatable("message.coasterfins.smooth.no_track"),
                        true
                    );
                } else {
                    final TrackSmoother.Counts counts = TrackSmoother.smooth(level, serverPlayer, network);
                    serverPlayer.displayClientMessage(
                        Component.translatable(
                            "message.coasterfins.smooth.done",
                            counts.handles(),
                            counts.banked(),
                            network.edges().size()
                        ),
                        true
                    );
                }
            }
            return true;
        }

        if (!rawLevel.isClientSide && rawLevel instanceof final ServerLevel level && player instanceof final ServerPlayer serverPlayer) {
            // A negative result is read as nothing to undo, and Math.max keeps the message
            // argument at 0 in that case; for example, -1 shows the nothing message with 0.
            final int restored = TrackSmoother.undo(level, serverPlayer);
            serverPlayer.displayClientMessage(
                Component.translatable(
                    restored < 0 ? "message.coasterfins.smooth.nothing" : "message.coasterfins.smooth.undone",
                    Math.max(0, restored)
                ),
                true
            );
        }
        return true;
    }
}
