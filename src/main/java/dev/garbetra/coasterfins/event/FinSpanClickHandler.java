/*
 * Lets a player clear the span stored on an anchor span block by sneak-right-clicking it with a
 * Create wrench in the main hand. When the block has that behaviour and a span is set, the click
 * is cancelled with a SUCCESS result on both sides. Only the server clears the span and shows the
 * action-bar message.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class FinSpanClickHandler {

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // The off-hand fire of the event is ignored so one click is handled only once, and the
        // wrench is looked up in the main hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack held = player.getMainHandItem();
        if (!player.isShiftKeyDown() || !(held.getItem() instanceof WrenchItem)) return;

        if (tryClearSpan(player, event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    private static boolean tryClearSpan(Player player, Level level, BlockPos pos) {
        AnchorSpanBehaviour control = BlockEntityBehaviour.get(level, pos, AnchorSpanBehaviour.TYPE);
        // A missing behaviour or an empty span returns false, which leaves the click to normal
        // handling.
        if (control == null || !control.hasSpan()) return false;
        // The client also returns true, so it consumes the click too, but the state change stays
        // server-side.
        if (!level.isClientSide) {
            control.clearSpan();
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.coasterfins.span.cleared"), true);
            }
        }
        return true;
    }
}
