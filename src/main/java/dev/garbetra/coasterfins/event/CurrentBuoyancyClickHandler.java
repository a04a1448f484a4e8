package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.item.CurrentBuoyancyItem;
import dev.garbetra.coasterfins.logic.current.CurrentBuoyancy;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.garbetra.coasterfins.network.CurrentBuoyancyOpenPayload;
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
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Right-clicking a sub-level with the buoyancy item opens its settings screen
 * instead of using the item. The item use is cancelled in every case where the
 * main hand holds the item; with no sub-level in view the player gets a message.
 * Server-side the sub-level's current buoyancy state is read and sent to the
 * player. Block and item click events can both fire for one interaction, so the
 * open is deduped per player per tick.
 */
public class CurrentBuoyancyClickHandler {

    /** Last game tick a player's click was handled, to drop the duplicate event fire. */
    private static final Map<UUID, Long> TAG_TICK = new ConcurrentHashMap<>();

    /**
     * HIGH priority lets this cancel the use before default-priority listeners see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), event.getPos())) consume(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), null)) consume(event);
    }

    /** @return whether the click was consumed (the caller then cancels the use). */
    private static boolean handle(Player player, InteractionHand hand, Level level, BlockPos clicked) {
        // Off-hand clicks are not consumed, so they behave normally.
        if (hand != InteractionHand.MAIN_HAND) return false;   // only the main hand is handled
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof CurrentBuoyancyItem)) return false;
        SubLevel sub = CurrentHeading.lookingAt(level, player, clicked);
        if (sub == null) {
            // Nothing in view: feedback, and still swallow the use.
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.coasterfins.current.need_sublevel"), true);
            }
            return true;
        }
        // The client only cancels; the server reads the state and opens the screen.
        if (level.isClientSide) return true;
        if (!(sub instanceof ServerSubLevel server) || !(player instanceof ServerPlayer sp)) return true;

        long tick = level.getGameTime();
        // The tick is stored before the comparison. When both click events fire in one tick, the
        // second one is consumed without sending a second payload.
        Long last = TAG_TICK.put(player.getUUID(), tick);
        if (last != null && last == tick) return true;   // already handled this tick by the other click event

        CurrentBuoyancy.State s = CurrentBuoyancy.read(server);
        boolean on = s != null && s.on();
        // With no stored state, the screen opens with the defaults: off, strength 50.
        int strength = (s == null) ? 50 : s.strength();
        PacketDistributor.sendToPlayer(sp, new CurrentBuoyancyOpenPayload(server.getUniqueId(), on, strength));
        return true;
    }

    private static void consume(PlayerInteractEvent event) {
        if (event instanceof PlayerInteractEvent.RightClickBlock block) {
            block.setCanceled(true);
            // A SUCCESS result makes the cancelled interaction count as handled, rather than
            // falling through to other uses.
            block.setCancellationResult(InteractionResult.SUCCESS);
        } else if (event instanceof PlayerInteractEvent.RightClickItem item) {
            item.setCanceled(true);
            item.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
