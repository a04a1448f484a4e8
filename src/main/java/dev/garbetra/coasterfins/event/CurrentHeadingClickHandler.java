/*
 * Right-click events at high priority are routed by the main-hand item. A heading item locks the
 * aimed sub-level's heading on the server, while shift plus a wrench clears it. Any handled click
 * is cancelled with SUCCESS, so the item's normal use does not also run. TAG_TICK keeps the last
 * game tick per player, so a block event and an item event in the same tick lock only once.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.item.CurrentHeadingItem;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Heading item click locks a sub-level's heading once; shift+wrench releases it. */
public class CurrentHeadingClickHandler {
    private static final Map<UUID, Long> TAG_TICK = new ConcurrentHashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The block event passes the clicked position; the item event passes null, leaving the
        // target lookup to CurrentHeading.
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), event.getPos())) consume(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), null)) consume(event);
    }

    private static boolean handle(Player player, InteractionHand hand, Level level, BlockPos clicked) {
        // Off-hand clicks are ignored, which also stops a second pass for the other hand.
        if (hand != InteractionHand.MAIN_HAND) return false;
        ItemStack held = player.getMainHandItem();
        if (held.getItem() instanceof CurrentHeadingItem) return tag(player, level, clicked);
        if (held.getItem() instanceof WrenchItem) return wrench(player, level);
        return false;
    }

    private static boolean tag(Player player, Level level, BlockPos clicked) {
        SubLevel sub = CurrentHeading.lookingAt(level, player, clicked);
        if (sub == null) {
            if (!level.isClientSide && player instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.need_sublevel"), true);
            // A miss is still consumed, so the item does nothing else; the message is sent only
            // from the server.
            return true;
        }
        // The client consumes the click without changing state; the lock itself happens
        // server-side.
        if (level.isClientSide) return true;
        if (sub instanceof ServerSubLevel server) {
            long tick = level.getGameTime();
            // Recording the tick before the lock check stops a duplicate event from repeating the
            // already-locked message.
            Long last = TAG_TICK.put(player.getUUID(), tick);
            if (last != null && last == tick) return true; // block and item events can both fire in one tick
            if (CurrentHeading.isLocked(server)) {
                if (player instanceof ServerPlayer sp)
                    sp.displayClientMessage(Component.translatable("message.coasterfins.current.heading_already"), true);
                return true;
            }
            CurrentHeading.lock(server, 0);
            if (player instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.heading_on"), true);
        }
        return true;
    }

    private static boolean wrench(Player player, Level level) {
        SubLevel hit = CurrentHeading.boxTarget(level, player);
        // A wrench not aimed at a sub-level returns false so its normal use proceeds.
        if (hit == null) return false;
        // Without shift the click is still consumed but the heading is left as it is.
        if (!level.isClientSide && player.isShiftKeyDown() && hit instanceof ServerSubLevel server) {
            CurrentHeading.clear(server);
            if (player instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.heading_off"), true);
        }
        return true;
    }

    private static void consume(PlayerInteractEvent event) {
        // Cancelling with SUCCESS reports the click as handled, so vanilla and lower-priority
        // handling are skipped.
        if (event instanceof PlayerInteractEvent.RightClickBlock b) { b.setCanceled(true); b.setCancellationResult(InteractionResult.SUCCESS); }
        else if (event instanceof PlayerInteractEvent.RightClickItem i) { i.setCanceled(true); i.setCancellationResult(InteractionResult.SUCCESS); }
    }
}
