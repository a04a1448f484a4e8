/*
 * Runs a two-click launch setup with the launch creator item held in the main hand, on both client
 * and server. With nothing pending, right-clicking a block that carries an AnchorSpanBehaviour
 * starts a pending selection at that anchor. The next right-click, on a block or in the air,
 * finishes it at a track hit. The client keeps its own pending anchor through the client* calls,
 * and the server keeps one per player. Handled clicks are cancelled with SUCCESS so the block or
 * item does nothing else.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.item.LaunchCreatorItem;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.LaunchCreatorSelection;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class LaunchCreatorClickHandler {

    /**
     * Off-hand clicks are ignored, so the item acts once per click.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof LaunchCreatorItem)) {
            return;
        }
        if (handleItem(player, event.getLevel(), event.getPos())) {
            consume(event);
        }
    }

    /**
     * Air clicks can only finish a pending selection, never start one, because there is no anchor
     * block to read.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof LaunchCreatorItem)) {
            return;
        }
        if (isPending(player, event.getLevel())) {
            if (tryFinishAtTrack(player, event.getLevel(), null)) {
                consume(event);
            }
        }
    }

    /**
     * A pending selection takes priority, so clicking another anchor finishes instead of
     * restarting. With nothing pending, a block without an anchor returns false and the click
     * proceeds normally.
     */
    private static boolean handleItem(Player player, Level level, BlockPos pos) {
        if (isPending(player, level)) {
            return tryFinishAtTrack(player, level, pos);
        }

        AnchorSpanBehaviour anchor = BlockEntityBehaviour.get(level, pos, AnchorSpanBehaviour.TYPE);
        if (anchor == null) {
            return false;
        }
        // The server start needs a ServerLevel and ServerPlayer; if either is missing the click is
        // still consumed.
        if (!level.isClientSide && level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            LaunchCreatorSelection.startAtAnchor(sp, sl, pos);
        } else if (level.isClientSide) {
            LaunchCreatorSelection.clientStartAnchor(pos);
        }
        return true;
    }

    /**
     * Clicking a different anchor uses that anchor's incident track hit. Clicking the pending
     * anchor itself, or clicking in the air, falls back to a ray from the player. When neither
     * finds track, false leaves the selection pending.
     */
    private static boolean tryFinishAtTrack(Player player, Level level, BlockPos maybeAnchor) {
        BlockPos pending = level.isClientSide
                ? LaunchCreatorSelection.clientPendingAnchor()
                : LaunchCreatorSelection.pendingAnchor(player);
        CoasterPathTrackFrame.GraphHit hit = null;
        if (maybeAnchor != null && pending != null && !maybeAnchor.equals(pending)) {
            hit = FinSpanSelection.incidentHit(level, maybeAnchor);
        }
        if (hit == null) {
            hit = FinSpanSelection.rayTrack(level, player, pending);
        }
        if (hit == null) {
            return false;
        }
        if (!level.isClientSide && level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            LaunchCreatorSelection.finishAtTrack(sp, sl, hit);
        } else if (level.isClientSide) {
            LaunchCreatorSelection.clientFinish();
        }
        return true;
    }

    /**
     * Each side checks its own pending state, so client and server decide independently.
     */
    private static boolean isPending(Player player, Level level) {
        return level.isClientSide
                ? LaunchCreatorSelection.clientPendingAnchor() != null
                : LaunchCreatorSelection.hasPendingStart(player);
    }

    /**
     * Cancels the event and reports SUCCESS, which stops further handling of the click.
     */
    private static void consume(PlayerInteractEvent event) {
        if (event instanceof PlayerInteractEvent.RightClickBlock c) {
            c.setCanceled(true);
            c.setCancellationResult(InteractionResult.SUCCESS);
        } else if (event instanceof PlayerInteractEvent.RightClickItem i) {
            i.setCanceled(true);
            i.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
