/*
 * Both handlers run at HIGHEST priority, so they are called before default-priority listeners on
 * the same bus. The tilt item locks tilt on the sub-level being looked at. This happens once per
 * tick and only on the server. The wrench is claimed only when CurrentTilt prefers the box and
 * finds a box target. A shift-click on the server then clears tilt on that target.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.item.CurrentTiltItem;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;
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

/**
 * Tilt tagging with the tilt item, and wrench handling for the tilt box: decides when the wrench
 * targets the box and clears tilt from the targeted sub-level on shift-click.
 */
public class CurrentTiltClickHandler {

    /** One tag per player per tick (same double-fire guard as current paths). */
    private static final Map<UUID, Long> TAG_TICK = new ConcurrentHashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The block event passes the clicked position to lookingAt, while the item event passes
        // null.
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), event.getPos()))
            consume(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), null))
            consume(event);
    }

    private static boolean handle(Player player, InteractionHand hand, Level level, net.minecraft.core.BlockPos clicked) {
        if (hand != InteractionHand.MAIN_HAND)
            return false;
        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof CurrentTiltItem)
            return tag(player, level, clicked);
        if (stack.getItem() instanceof WrenchItem)
            return wrench(player, level);
        return false;
    }

    private static boolean tag(Player player, Level level, net.minecraft.core.BlockPos clicked) {
        // No sub-level found still consumes the click, with a hint message sent from the server.
        SubLevel sub = CurrentHeading.lookingAt(level, player, clicked);
        if (sub == null) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.need_sublevel"), true);
            }
            return true;
        }
        // The client stops here after consuming, and the lock is applied only through a
        // ServerSubLevel.
        if (level.isClientSide)
            return true;
        if (!(sub instanceof ServerSubLevel server))
            return true;

        // Same-tick guard. The block and item events of one click would otherwise both reach the
        // lock check, and the second would report tilt_already.
        long now = level.getGameTime();
        Long last = TAG_TICK.put(player.getUUID(), now);
        if (last != null && last == now)
            return true;

        if (CurrentTilt.isLocked(server)) {
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.tilt_already"), true);
            }
            return true;
        }
        CurrentTilt.lock(server, 0);
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("message.coasterfins.current.tilt_on"), true);
        }
        return true;
    }

    private static boolean wrench(Player player, Level level) {
        // A false result here leaves the wrench click uncancelled for other listeners.
        if (!CurrentTilt.preferBox(level, player))
            return false;
        SubLevel hit = CurrentTilt.boxTarget(level, player);
        if (hit == null)
            return false;
        // A non-shift wrench click on a box target is still consumed, but it changes nothing.
        if (!level.isClientSide && player.isShiftKeyDown() && hit instanceof ServerSubLevel server) {
            CurrentTilt.clear(server);
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.tilt_off"), true);
            }
        }
        return true;
    }

    private static void consume(PlayerInteractEvent event) {
        if (event instanceof PlayerInteractEvent.RightClickBlock blockEvent) {
            blockEvent.setCanceled(true);
            blockEvent.setCancellationResult(InteractionResult.SUCCESS);
        } else if (event instanceof PlayerInteractEvent.RightClickItem itemEvent) {
            itemEvent.setCanceled(true);
            itemEvent.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
