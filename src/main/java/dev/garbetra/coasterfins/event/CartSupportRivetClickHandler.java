/*
 * Takes main-hand right clicks made with the cart-support tool, from both block and air clicks,
 * and finds the cart sub-level at the clicked or looked-at block. On both sides a match cancels
 * the vanilla interaction. Only the client goes on to send a CartSupportToolUsePayload carrying
 * the cart's id and a mode. The static fields hold the last tick and player that sent, so a block
 * click and an item click in the same tick produce one packet.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.item.CartSupportToolItem;
import dev.garbetra.coasterfins.network.CartSupportToolUsePayload;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class CartSupportRivetClickHandler {

    /**
     * Starts at Long.MIN_VALUE so the first real game time can never match it.
     */
    private static long lastClientTick = Long.MIN_VALUE;
    private static UUID lastClientPlayer;

    /**
     * High priority makes this handler run before normal-priority listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), event.getPos())) {
            consume(event);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Item clicks carry no block position; passing null makes handle ray-pick the block the
        // player is looking at.
        if (handle(event.getEntity(), event.getHand(), event.getLevel(), null)) {
            consume(event);
        }
    }

    private static boolean handle(Player player, InteractionHand hand, Level level, BlockPos clicked) {
        if (hand != InteractionHand.MAIN_HAND) return false;
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof CartSupportToolItem)) return false;

        BlockPos pos = clicked;
        if (pos == null) {
            // Uses the player's block reach, partial tick 1.0, and ignores fluids; a miss leaves
            // pos null.
            HitResult hit = player.pick(player.blockInteractionRange(), 1.0f, false);
            if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
                pos = block.getBlockPos();
            }
        }
        if (pos == null) return false;
        SubLevel cart = findCart(level, pos);
        if (cart == null) return false;

        // The server only claims the click so vanilla use is cancelled.
        if (!level.isClientSide) return true;

        // Block and item click events can both fire in one tick; send only one packet per tick.
        long tick = level.getGameTime();
        UUID id = player.getUUID();
        if (tick == lastClientTick && id.equals(lastClientPlayer)) return true;
        lastClientTick = tick;
        lastClientPlayer = id;
        // Alt gives mode 1, shift without alt gives 0, and a plain click gives 2 when the tool
        // holds a preset, otherwise 0; for example shift plus alt still gives 1.
        int mode;
        if (ClientCalls.hasAltDown()) {
            mode = 1;
        } else if (player.isShiftKeyDown()) {
            mode = 0;
        } else {
            mode = CartSupportToolItem.hasPreset(held) ? 2 : 0;
        }
        PacketDistributor.sendToServer(new CartSupportToolUsePayload(cart.getUniqueId(), mode));
        return true;
    }

    /**
     * Tries the bearing-based cart lookup first, then the sub-level at the position, then the
     * sub-level containing it, and accepts either of the last two only if it is a cart sub-level;
     * returns null when none match.
     */
    private static SubLevel findCart(Level level, BlockPos pos) {
        SubLevel bearing = CoasterCartResolve.findCartSubLevelAt(level, pos);
        if (bearing != null) return bearing;

        SubLevel at = CoasterCartResolve.findSubLevelAt(level, pos);
        if (CoasterCartResolve.isCartSubLevel(at)) return at;
        SubLevel containing = Sable.HELPER.getContaining(level, pos);
        if (CoasterCartResolve.isCartSubLevel(containing)) return containing;
        return null;
    }

    /**
     * Both event types are cancelled with SUCCESS as their result, so the click is reported as
     * handled.
     */
    private static void consume(PlayerInteractEvent event) {
        if (event instanceof PlayerInteractEvent.RightClickBlock block) {
            block.setCanceled(true);
            block.setCancellationResult(InteractionResult.SUCCESS);
        } else if (event instanceof PlayerInteractEvent.RightClickItem item) {
            item.setCanceled(true);
            item.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
