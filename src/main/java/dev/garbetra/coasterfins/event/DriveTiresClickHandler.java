/*
 * A shift-right-click with a wrench in the main hand clears the drive-tires span on the clicked
 * block. This happens only when that block has a DriveTiresBehaviour with a span. Both sides
 * cancel the event with SUCCESS, but only the server clears the span and sends the message.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;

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

public class DriveTiresClickHandler {
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;
        ItemStack held = player.getMainHandItem();
        // tryClear runs only after the shift and wrench checks pass, so other clicks never touch
        // the behaviour.
        if (player.isShiftKeyDown() && held.getItem() instanceof WrenchItem
                && tryClear(player, event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    private static boolean tryClear(Player player, Level level, BlockPos pos) {
        DriveTiresBehaviour control = BlockEntityBehaviour.get(level, pos, DriveTiresBehaviour.TYPE);
        // Returning false for a missing behaviour or an empty span leaves the event uncancelled,
        // so the wrench's normal shift action goes ahead.
        if (control == null || !control.hasSpan())
            return false;
        if (!level.isClientSide) {
            control.clearSpan();
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.coasterfins.drive_tires.cleared"), true);
            }
        }
        return true;
    }
}
