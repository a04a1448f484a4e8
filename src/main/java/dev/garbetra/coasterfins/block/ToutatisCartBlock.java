/*
 * Turns clicks on a four-seat cart block into painting, restraint setup or seating, and builds its
 * hitboxes from the cladding state. useItemOn picks an action from the held item and otherwise
 * calls sitPlayer. sitPlayer chooses a free slot through ToutatisCartSeats and mounts the player
 * on a new OffsetSeatEntity. That seat carries the cart's position and the bar-lock state as
 * attachments. getCollisionShape reads the position back through isRidingThis, so a seated rider
 * gets an empty collision shape. barsBlockSitting is checked in the use handlers and again inside
 * sitPlayer, so a lowered bar stops seating whichever path calls it.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.block.IHaveBigOutline;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntityTicker;

import dev.garbetra.coasterfins.entity.OffsetSeatEntity;
import dev.garbetra.coasterfins.item.CartPainterItem;
import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.logic.CladdingShapes;
import dev.garbetra.coasterfins.logic.ToutatisCartSeats;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Four-seat cart. Right-click with a Cart Painter paints its cladding, with a Restraint Selector
 * configures its restraint; otherwise the player is seated in the slot nearest the clicked point.
 *
 * Shapes follow the cladding; a player riding this cart does not collide with it.
 */
public class ToutatisCartBlock extends CartNoseBlock implements IBE<ToutatisCartBlockEntity>, IWrenchable, IHaveBigOutline {

    public ToutatisCartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<ToutatisCartBlockEntity> getBlockEntityClass() {
        return ToutatisCartBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ToutatisCartBlockEntity> getBlockEntityType() {
        return CFBlockEntities.TOUTATIS_CART.get();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // A SmartBlockEntityTicker is returned regardless of side, so the block entity is ticked
        // on client and server alike.
        return new SmartBlockEntityTicker();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ToutatisCartBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With ENTITYBLOCK_ANIMATED the block has no static baked model, and its look comes from
        // the block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Players seated in this cart must not collide with its own cladding.
        if (context instanceof EntityCollisionContext ecc) {
            Entity entity = ecc.getEntity();
            // isRidingThis matches only a seat tagged with this exact position, so a rider of a
            // neighbouring cart still collides with this one.
            if (entity != null && isRidingThis(entity, pos)) {
                return Shapes.empty();
            }
        }
        return CladdingShapes.of(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and interaction shapes ignore the rider, so a seated player can still target and
        // click the cart.
        return CladdingShapes.of(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return CladdingShapes.of(state);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return IWrenchable.super.onWrenched(state, context);
    }

    /** Sneak-wrenching is consumed without removing the cart. */
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        return InteractionResult.SUCCESS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Checks run in order: painter, restraint selector, wrench, then seating. A held item of
        // any other kind falls through to sitting.
        if (stack.getItem() instanceof CartPainterItem) {
            // Only the server writes the colours. The client still returns success, so the hand
            // swing plays and the click is not passed on.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof PaintedCladding paint) {
                paint.setColors(CartPainterItem.getPrimary(stack), CartPainterItem.getSecondary(stack), CartPainterItem.getTertiary(stack));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.getItem() instanceof RestraintSelectorItem) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat) {
                // The sneak flag is handed to applyToSeat, which decides what a shift-click
                // changes.
                RestraintSelectorItem.applyToSeat(stack, seat, player, player.isShiftKeyDown());
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.getItem() instanceof WrenchItem) {
            // Sneak-wrenching is swallowed here. A plain wrench click is passed on to the default
            // block interaction instead of seating the player directly.
            if (player.isShiftKeyDown()) {
                return ItemInteractionResult.SUCCESS;
            }
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // A lowered bar still reports success, so the click is consumed and nothing else handles
        // it.
        if (barsBlockSitting(level, pos, player)) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // hit.getLocation() is the world-space point that was clicked, and nearestSlot uses it to
        // choose the seat.
        sitPlayer(state, level, pos, player, hit.getLocation());

        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (barsBlockSitting(level, pos, player)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        sitPlayer(state, level, pos, player, hit.getLocation());

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The shared bar lock blocks normal sitting, while creative and spectator players can phase through it. */
    public static boolean barsBlockSitting(Level level, BlockPos pos,
                                            Player player) {
        // If pos holds no CoasterSeatBlockEntity, the instanceof test fails and the result is
        // false, so sitting is allowed.
        return level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat
                && seat.isBarDown() && !player.isCreative()
                && !player.isSpectator();
    }

    /** Sit the player in the free slot nearest the clicked point, on an {@link OffsetSeatEntity}
     *  tagged with this block's position and the current lock state. Blocked while the shared bars
     *  are down. Server-side. */
    public static void sitPlayer(BlockState state, Level level, BlockPos pos,
                                Player player, Vec3 hit) {
        // Seats are spawned only on the server. A player already on any SeatEntity stays where
        // they are and is not moved.
        if (level.isClientSide || player.getVehicle() instanceof SeatEntity) { return; }
        // Lowered bars keep non-creative players from taking a seat
        if (barsBlockSitting(level, pos, player)) { return; }

        // A state without FACING falls back to NORTH, the same fallback
        // ToutatisCartBlockEntity.occupiedCount uses, so both agree on the slot layout.
        Direction facing = state.hasProperty(CartNoseBlock.FACING)
                ? state.getValue(CartNoseBlock.FACING) : Direction.NORTH;
        int preferred = ToutatisCartSeats.nearestSlot(level, pos, facing, hit);
        // The preferred slot is tried first. A negative result means every slot is taken, and the
        // click does nothing.
        int slot = ToutatisCartSeats.firstEmptySlot(level, pos, facing, preferred);
        if (slot < 0) { return; }

        // Reading the lock state for the seat we are about to spawn
        boolean locked = level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seatBe && seatBe.isBarDown();
        Vec3 sit = ToutatisCartSeats.sitPos(pos, facing, slot);
        SeatEntity seat = new OffsetSeatEntity(level);
        seat.setPos(sit.x, sit.y, sit.z);
        // The immutable copy keeps the stored position fixed even if pos is a mutable position.
        // isRidingThis later compares against this stored value.
        seat.setData(CFAttachments.SEAT_POS.get(), Optional.of(pos.immutable()));
        seat.setData(CFAttachments.LOCKED.get(), locked);
        // Position and attachments are set before addFreshEntity, so the seat enters the world
        // already tagged. startRiding with force true mounts the player even where normal mount
        // checks would refuse.
        level.addFreshEntity(seat);
        player.startRiding(seat, true);
    }

    /** Whether this entity is currently the seated passenger of this exact block. */
    private static boolean isRidingThis(Entity entity, BlockPos pos) {
        Entity vehicle = entity.getVehicle();
        if (vehicle instanceof SeatEntity seat) {
            // A seat without the attachment yields an empty Optional, so the result is false.
            return seat.getData(CFAttachments.SEAT_POS.get())
                    .filter(pos::equals)
                    .isPresent();
        }
        return false;
    }
}
