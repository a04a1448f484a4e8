/*
 * Intercepts main-hand right-clicks on blocks made with a Create wrench on the server. When the
 * clicked position belongs to a coaster cart sub-level, it collects that cart's train and aligns
 * fins across it. The event is cancelled and a count message shown only when at least one fin
 * moved; otherwise the click passes through uncancelled.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.garbetra.coasterfins.logic.TrainAlignment;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Wrenching any cart in a train aligns the fins on all carts of that train.
 * Whether the player is sneaking is passed on to the alignment.
 */
public class WrenchOnCartHandler {

    @SubscribeEvent
    public void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        final Player player = event.getEntity();
        final ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof WrenchItem)) return;

        final Level level = event.getLevel();
        // Only the server aligns, and on the client this handler never cancels the event.
        if (level.isClientSide) return;
        if (!(level instanceof final ServerLevel serverLevel)) return;

        final SubLevel hitSub = CoasterCartResolve.findCartSubLevelAt(level, event.getPos());
        if (!(hitSub instanceof ServerSubLevel serverSub)) return;

        // The configured maxChainLength is passed to collectTrain as its limit.
        final int maxChain = CoasterFinsConfig.INSTANCE.maxChainLength.get();
        final Set<UUID> train = TrainAlignment.collectTrain(serverLevel, serverSub, maxChain);
        // The clicked cart is passed along with the train set, and the player's sneak state is
        // passed through unchanged.
        final int moved = TrainAlignment.alignTrainFins(serverLevel, train, serverSub, player.isShiftKeyDown());
        // A zero or negative count leaves the event uncancelled, so the wrench's usual action
        // still runs.
        if (moved <= 0) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (player instanceof final ServerPlayer sp) {
            sp.displayClientMessage(
                Component.translatable("message.coasterfins.aligned", moved),
                true
            );
        }
    }
}
