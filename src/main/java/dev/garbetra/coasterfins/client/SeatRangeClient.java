/*
 * Client event handlers that open the seat link menu when the player sneaks and right-clicks with
 * a wrench in the main hand. This can be done on a seat's block or on an entity whose block
 * position leads to a seat. When a seat is found, the normal interaction is cancelled with SUCCESS
 * and an OpenSeatLinkPayload carrying the seat's position is sent to the server.
 */
package dev.garbetra.coasterfins.client;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.logic.CladdingCarts;
import dev.garbetra.coasterfins.network.OpenSeatLinkPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class SeatRangeClient {
    private SeatRangeClient() {
    }

    /**
     * High priority makes this run before normal-priority handlers of the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Right-click events fire once per hand; only the main-hand one is handled, so a single
        // click sends a single request.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        Level level = event.getLevel();
        // Acts only on the client-side level and only while the player is sneaking.
        if (player == null || !level.isClientSide || !player.isShiftKeyDown()) {
            return;
        }
        if (!(player.getMainHandItem().getItem() instanceof WrenchItem)) {
            return;
        }
        CoasterSeatBlockEntity seat = resolveSeat(level, event.getPos());
        if (seat == null) {
            return;
        }
        // Cancelling with SUCCESS stops the block's own use from running, and the client still
        // treats the click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        PacketDistributor.sendToServer(new OpenSeatLinkPayload(seat.getBlockPos()));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onEntity(PlayerInteractEvent.EntityInteract event) {
        // An entity has no block entity, so its block position is used as the hint for finding a
        // seat.
        tryOpenFromEntity(event, event.getTarget().blockPosition());
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        tryOpenFromEntity(event, event.getTarget().blockPosition());
    }

    private static void tryOpenFromEntity(PlayerInteractEvent event, BlockPos hint) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        Level level = event.getLevel();
        if (player == null || !level.isClientSide || !player.isShiftKeyDown()) {
            return;
        }
        if (!(player.getMainHandItem().getItem() instanceof WrenchItem)) {
            return;
        }
        CoasterSeatBlockEntity seat = resolveSeat(level, hint);
        if (seat == null) {
            return;
        }
        // The cancel and result calls are made on the concrete event subtype that arrived, because
        // the handler receives it as the shared base type.
        if (event instanceof PlayerInteractEvent.EntityInteractSpecific spec) {
            spec.setCanceled(true);
            spec.setCancellationResult(InteractionResult.SUCCESS);
        } else if (event instanceof PlayerInteractEvent.EntityInteract interact) {
            interact.setCanceled(true);
            interact.setCancellationResult(InteractionResult.SUCCESS);
        }
        PacketDistributor.sendToServer(new OpenSeatLinkPayload(seat.getBlockPos()));
    }

    private static CoasterSeatBlockEntity resolveSeat(Level level, BlockPos hint) {
        // A seat block entity at the hint position is used first; otherwise the lookup falls back
        // to CladdingCarts.findAt.
        if (level.getBlockEntity(hint) instanceof CoasterSeatBlockEntity seat) {
            return seat;
        }
        return CladdingCarts.findAt(level, hint);
    }
}
