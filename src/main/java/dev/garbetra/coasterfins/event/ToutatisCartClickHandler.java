package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.block.BmInvertedCartBlock;
import dev.garbetra.coasterfins.block.BmInvertedCartBlockEntity;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.PaintedCladding;
import dev.garbetra.coasterfins.block.ToutatisCartBlock;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;
import dev.garbetra.coasterfins.item.CartPainterItem;
import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.logic.CladdingCarts;
import dev.garbetra.coasterfins.network.SitCladdingPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Right-click handling on Toutatis and BM inverted carts, at {@code HIGH}
 * priority, main hand only:
 * <ul>
 * <li>wrench: left to other handlers;</li>
 * <li>cart painter: paints the cart (shift copies its colours to the item);</li>
 * <li>restraint selector: applied to the seat;</li>
 * <li>otherwise: seats the player unless the bars block sitting.</li>
 * </ul>
 * An empty-hand click while looking at a cart asks the server to seat the player.
 */
public class ToutatisCartClickHandler {

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onEmpty(PlayerInteractEvent.RightClickEmpty event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // The payload carries nothing; the server finds the looked-at cart itself.
        if (!event.getLevel().isClientSide) return; // empty-hand has no server-side event
        if (CladdingCarts.findAlongLook(event.getLevel(), event.getEntity()) != null) {
            // Ask the server to sit us on the cart we're looking at.
            PacketDistributor.sendToServer(new SitCladdingPayload());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onEntity(PlayerInteractEvent.EntityInteract event) {
        // No hit point on this event: aim 4 blocks along the player's view.
        Vec3 aim = event.getEntity().getEyePosition()
            .add(event.getEntity().getViewVector(1.0F).scale(4.0));
        // The target's block position is the hint used to find the seat block entity.
        handle(event, event.getTarget().blockPosition(), aim);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Local pos is relative to the target, so adding its position gives the world hit point.
        handle(event, event.getTarget().blockPosition(),
            event.getLocalPos().add(event.getTarget().position()));
    }

    /**
     * Runs on both sides: state changes happen only on the server, but the click is consumed on
     * both so they agree.
     */
    private static void handle(PlayerInteractEvent event, BlockPos hint, Vec3 hit) {
        // The event fires once per hand; the off-hand pass is ignored.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        Player player = event.getEntity();
        Level level = event.getLevel();
        ItemStack stack = player.getItemInHand(event.getHand());

        // 1) Wrench: leave the click to other handlers.
        if (stack.getItem() instanceof WrenchItem) return;

        CoasterSeatBlockEntity be = CladdingCarts.findAt(level, hint);
        // No cart seat here: the event is left untouched for other handlers.
        if (be == null) return;
        Level beLevel = be.getLevel() != null ? be.getLevel() : level;
        BlockPos pos = be.getBlockPos();

        // 2) Painter: paint from the item (or copy the cart's colours with shift). The click is
        // consumed on both sides so it never falls through to sitting.
        if (stack.getItem() instanceof CartPainterItem) {
            if (!level.isClientSide && be instanceof PaintedCladding cp) {
                if (player.isShiftKeyDown()) {
                    CartPainterItem.setColors(stack, cp.getPrimaryColor(), cp.getSecondaryColor(), cp.getTertiaryColor());
                } else {
                    cp.setColors(CartPainterItem.getPrimary(stack),
                                 CartPainterItem.getSecondary(stack),
                                 CartPainterItem.getTertiary(stack));
                }
            }
            consume(event);
            return;
        }

        // 2b) Restraint Selector: same always-consume pattern as the painter.
        if (stack.getItem() instanceof RestraintSelectorItem) {
            if (!level.isClientSide) {
                RestraintSelectorItem.applyToSeat(stack, be, player, player.isShiftKeyDown());
            }
            consume(event);
            return;
        }

        // Any seat that is not a Toutatis cart uses the BM inverted bar check.
        boolean busy = be instanceof ToutatisCartBlockEntity
            ? ToutatisCartBlock.barsBlockSitting(beLevel, pos, player)
            : BmInvertedCartBlock.barsBlockSitting(beLevel, pos, player);
        if (busy) { consume(event); return; }

        // Seat near the clicked point; without one, 2 blocks along the player's view.
        Vec3 aim = hit != null ? hit : player.getEyePosition().add(player.getViewVector(1.0F).scale(2.0));
        // A seat of neither type is not seated, but the click is still consumed.
        if (be instanceof ToutatisCartBlockEntity) {
            ToutatisCartBlock.sitPlayer(be.getBlockState(), beLevel, pos, player, aim);
        } else if (be instanceof BmInvertedCartBlockEntity) {
            BmInvertedCartBlock.sitPlayer(be.getBlockState(), beLevel, pos, player, aim);
        }
        consume(event);
    }

    /** Cancel the interaction with SUCCESS so the click is fully handled here. */
    private static void consume(PlayerInteractEvent event) {
        // Only the two entity interact events reach here; anything else is left uncancelled.
        if (event instanceof PlayerInteractEvent.EntityInteractSpecific specific) {
            specific.setCanceled(true);
            specific.setCancellationResult(InteractionResult.SUCCESS);
        } else if (event instanceof PlayerInteractEvent.EntityInteract interact) {
            interact.setCanceled(true);
            interact.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
