/*
 * Lets a player clear a hydraulic launcher's stored span by sneak-right-clicking the block with a
 * Create wrench in the main hand. When the hydraulic launch behaviour is present and holds a span,
 * the event is cancelled with a SUCCESS result on both sides. The clear itself and the action-bar
 * message happen on the server only.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;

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

public class HydraulicLaunchClickHandler {

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // The off-hand call stops here, so each click is handled once, and the wrench must be in
        // the main hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack held = player.getMainHandItem();
        if (!player.isShiftKeyDown() || !(held.getItem() instanceof WrenchItem)) return;

        if (tryClear(player, event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    private static boolean tryClear(Player player, Level level, BlockPos pos) {
        HydraulicLaunchBehaviour control = BlockEntityBehaviour.get(level, pos, HydraulicLaunchBehaviour.TYPE);
        // No behaviour or no span returns false, and the right-click then proceeds as usual.
        if (control == null || !control.hasSpan()) return false;
        // The client still reports true and consumes the click, but only the server clears the
        // span and notifies the player.
        if (!level.isClientSide) {
            control.clearSpan();
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.coasterfins.hydraulic_launch.cleared"), true);
            }
        }
        return true;
    }
}
