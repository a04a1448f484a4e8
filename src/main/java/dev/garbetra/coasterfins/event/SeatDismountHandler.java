package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.garbetra.coasterfins.registry.CFAttachments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

/**
 * Cancels dismounting from a locked {@link SeatEntity}. Players in creative
 * or spectator mode can always get off.
 */
public class SeatDismountHandler {

    /**
     * Cancelling keeps the rider seated. The LOCKED flag read here is set by SeatLockTicker from
     * the seat's restraint bar.
     */
    @SubscribeEvent
    public void onMountChange(EntityMountEvent event) {
        if (!event.isDismounting()) {
            return;
        }
        if (!(event.getEntityBeingMounted() instanceof SeatEntity seat)) {
            return;
        }
        // Only block dismounting when the seat is locked.
        if (!seat.getData(CFAttachments.LOCKED.get())) {
            return;
        }
        Entity mounting = event.getEntityMounting();
        // Only creative or spectator players may leave a locked seat; any other
        // rider stays put.
        if (mounting instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }
        event.setCanceled(true);
    }
}
