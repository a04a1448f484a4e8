/*
 * Seat block that uses the coaster seat block entity, ticks it with Create's smart ticker, and
 * takes over item clicks. The restraint selector is applied to the clicked seat on the server, and
 * a wrench goes to default handling unless the player is sneaking. Any other item is refused while
 * the bar is down, except for creative and spectator players. After the normal seat interaction,
 * the server tags the rider's SeatEntity with this seat's position and lock state. Static helpers
 * find a seat by position and open its range/link menu, sending the position and ranges to the
 * client.
 */
package dev.garbetra.coasterfins.block;

import com.aesefficio.interiors.content.block.chair.DirectionalSeatBlock;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntityTicker;

import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.logic.CladdingCarts;
import dev.garbetra.coasterfins.logic.CoasterSeatRegistry;
import dev.garbetra.coasterfins.menu.SeatLinkMenu;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class CoasterSeatBlock extends DirectionalSeatBlock implements IBE<CoasterSeatBlockEntity> {

    public CoasterSeatBlock(final BlockBehaviour.Properties properties, final DyeColor color) {
        super(properties, color);
    }

    @Override public Class<CoasterSeatBlockEntity> getBlockEntityClass() { return CoasterSeatBlockEntity.class; }

    @Override
    @SuppressWarnings("unchecked")
    public BlockEntityType<? extends CoasterSeatBlockEntity> getBlockEntityType() {
        // Unchecked cast, because the registered type's generic parameter is not carried through
        // the registry holder.
        return (BlockEntityType<? extends CoasterSeatBlockEntity>) CFBlockEntities.COASTER_SEAT.get();
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                            final BlockEntityType<T> type) {
        // The same smart ticker is returned for every type and on both sides.
        return new SmartBlockEntityTicker();
    }

    /** Disable sneak-wrench removal. */
    @Override
    public InteractionResult onSneakWrenched(final BlockState state, final UseOnContext context) {
        // Returning success without calling super makes a sneak-wrench click do nothing while
        // still consuming it.
        return InteractionResult.SUCCESS;
    }

    /** Locked while the bar is down; the restraint selector applies to the clicked seat. */
    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
                                              final BlockPos pos, final Player player,
                                              final InteractionHand hand, final BlockHitResult hit) {
        if (stack.getItem() instanceof RestraintSelectorItem) {
            // Only the server applies the selector; sneaking is passed on as the last argument.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat) {
                RestraintSelectorItem.applyToSeat(stack, seat, player, player.isShiftKeyDown());
            }
            // Consume the click on both sides.
            return ItemInteractionResult.SUCCESS;
        }
        if (stack.getItem() instanceof WrenchItem) {
            // A sneak-wrench click is swallowed here, and a plain wrench click falls through to
            // the block's no-item interaction.
            if (player.isShiftKeyDown()) return ItemInteractionResult.SUCCESS;
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A down bar blocks every other item use unless the player is in creative or spectator
        // mode.
        if (isBarDown(level, pos) && !player.isCreative() && !player.isSpectator()) {
            return ItemInteractionResult.SUCCESS;
        }
        final ItemInteractionResult result = super.useItemOn(stack, state, level, pos, player, hand, hit);
        // Checked after super, so this catches a player who was just seated; an immutable copy is
        // stored because the position passed in may be mutable.
        if (!level.isClientSide && player.getVehicle() instanceof SeatEntity seat) {
            seat.setData(CFAttachments.SEAT_POS.get(),
                    Optional.of(pos.immutable()));
            seat.setData(CFAttachments.LOCKED.get(), isBarDown(level, pos));
        }
        return result;
    }

    private static boolean isBarDown(final Level level, final BlockPos pos) {
        // With no coaster seat block entity at the position, the seat counts as unlocked.
        return level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat && seat.isBarDown();
    }

    /** Open the range/link GUI for {@code player} on the logical server. */
    public static void openLinkMenu(final Level level, final BlockPos pos, final Player player) {
        // Silently does nothing when no seat can be resolved at this position.
        final CoasterSeatBlockEntity seat = resolveSeat(level, pos);
        if (seat == null) return;
        openLinkMenu(seat, player);
    }

    /** Open the range/link GUI for a specific seat. */
    public static void openLinkMenu(final CoasterSeatBlockEntity seat, final Player player) {
        // Menus open only for a server-side ServerPlayer with a seat, so client calls are no-ops.
        if (player.level().isClientSide() || !(player instanceof ServerPlayer sp) || seat == null) return;
        final BlockPos p = seat.getBlockPos();
        final int min = seat.getMinRange();
        final int max = seat.getMaxRange();
        // The extra data is written as position, then min range, then max range; the client side
        // has to read it back in the same order.
        sp.openMenu(new SimpleMenuProvider((id, inv, pl) -> new SeatLinkMenu(id, inv, seat),
                Component.translatable("simulated.gui.modulating_linked_receiver.title")), buf -> {
            buf.writeBlockPos(p);
            buf.writeVarInt(min);
            buf.writeVarInt(max);
        });
    }

    /** Seat block entity at {@code pos} first, else the Cladding cart seat, else any registered seat at {@code pos}. */
    public static CoasterSeatBlockEntity resolveSeat(final Level level, final BlockPos pos) {
        // A block entity at the position is checked first, then Cladding carts, and finally a scan
        // of every registered seat.
        if (level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat) return seat;
        final CoasterSeatBlockEntity found = CladdingCarts.findAt(level, pos);
        if (found != null) return found;
        for (final CoasterSeatBlockEntity coaster : CoasterSeatRegistry.snapshotAll()) {
            // Removed seats can still appear in the snapshot, so they are skipped rather than
            // returned.
            if (coaster.isRemoved()) continue;
            if (coaster.getBlockPos().equals(pos)) return coaster;
        }
        return null;
    }
}
