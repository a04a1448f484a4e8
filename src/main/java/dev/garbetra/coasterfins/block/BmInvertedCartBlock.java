/*
 * Defines the block for a four-seat inverted cart. It drops collision for whoever rides it and
 * routes item use to painting, restraint selection, wrench handling or boarding. Boarding runs
 * through sitPlayer, which picks a seat slot with BmInvertedCartSeats and spawns an
 * OffsetSeatEntity at that slot. It then tags the seat with attachments for the cart position, the
 * locked flag and the slot. isRidingThis reads the position attachment back so getCollisionShape
 * can drop collision for this cart's riders. barsBlockSitting is checked both in the use handlers
 * and again inside sitPlayer.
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
import dev.garbetra.coasterfins.logic.BmInvertedCartSeats;
import dev.garbetra.coasterfins.logic.CladdingShapes;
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
 * A four-seat inverted cart. Extends {@link CartNoseBlock} for the nose
 * facing/collision, and adds the seat logic.
 */
public class BmInvertedCartBlock extends CartNoseBlock implements IBE<BmInvertedCartBlockEntity>, IWrenchable,
        IHaveBigOutline {

    public BmInvertedCartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override public Class<BmInvertedCartBlockEntity> getBlockEntityClass() { return BmInvertedCartBlockEntity.class; }
    @Override public BlockEntityType<? extends BmInvertedCartBlockEntity> getBlockEntityType() { return CFBlockEntities.BM_INVERTED_CART.get(); }
    /**
     * Hands back a new SmartBlockEntityTicker on both sides, whatever block entity type is asked
     * for.
     */
    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) { return new SmartBlockEntityTicker(); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BmInvertedCartBlockEntity(pos, state); }

    /** Animated so the block entity renderer draws the cart. */
    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Only an entity-based context can name a rider; any other context gets the full cladding
        // collision. An entity riding a seat tied to this position gets no collision, so the
        // cart's own cladding does not block it.
        if (ctx instanceof EntityCollisionContext ecc) {
            Entity e = ecc.getEntity();
            if (e != null && isRidingThis(e, pos)) return Shapes.empty();
        }
        return CladdingShapes.of(state);
    }

    /**
     * Outline and interaction both use the bmInteract shape, which can differ from the
     * CladdingShapes.of collision shape.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return CladdingShapes.bmInteract(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return CladdingShapes.bmInteract(state);
    }

    @Override public InteractionResult onWrenched(BlockState state, UseOnContext context) { return IWrenchable.super.onWrenched(state, context); }
    /**
     * Sneak-wrenching reports success and changes nothing, so the action is consumed here.
     */
    @Override public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) { return InteractionResult.SUCCESS; }

    /**
     * Checks run in a fixed order: painter, restraint selector, wrench, then boarding. Any other
     * held item, so long as the bars allow it, puts the player in a seat.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof CartPainterItem) {
            // The colours are applied only on the server and only when the block entity implements
            // PaintedCladding. The client still returns success.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof PaintedCladding p) {
                p.setColors(CartPainterItem.getPrimary(stack), CartPainterItem.getSecondary(stack), CartPainterItem.getTertiary(stack));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.getItem() instanceof RestraintSelectorItem) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat) {
                RestraintSelectorItem.applyToSeat(stack, seat, player, player.isShiftKeyDown());
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.getItem() instanceof WrenchItem) {
            // A sneaking wrench is consumed here, and a plain wrench passes on to the default
            // block interaction.
            if (player.isShiftKeyDown()) return ItemInteractionResult.SUCCESS;
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Lowered bars still consume the click, but no seat is made.
        if (barsBlockSitting(level, pos, player)) return ItemInteractionResult.sidedSuccess(level.isClientSide);
        sitPlayer(state, level, pos, player, hit.getLocation());
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (barsBlockSitting(level, pos, player)) return InteractionResult.sidedSuccess(level.isClientSide);
        sitPlayer(state, level, pos, player, hit.getLocation());
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** True when this car's bars are down, so a player who is neither in creative
     *  nor spectating may not board. */
    public static boolean barsBlockSitting(Level level, BlockPos pos, Player player) {
        return level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat
                && seat.isBarDown() && !player.isCreative() && !player.isSpectator();
    }

    public static void sitPlayer(BlockState state, Level level, BlockPos pos, Player player, Vec3 hit) {
        // Seats are spawned only on the server. A player already sitting in any SeatEntity is not
        // moved to another seat.
        if (level.isClientSide || player.getVehicle() instanceof SeatEntity) return;
        // This is checked again here because the method is public and static, so callers that skip
        // the use handlers still respect lowered bars.
        if (barsBlockSitting(level, pos, player)) return;
        // A state without FACING is treated as facing north, so the seat maths always has a
        // direction.
        Direction facing = state.hasProperty(CartNoseBlock.FACING) ? state.getValue(CartNoseBlock.FACING) : Direction.NORTH;
        // Prefer the seat the player is looking at; fall back to the seat nearest the
        // hit point when the look ray passes more than 1.2 blocks from that seat.
        int preferred = BmInvertedCartSeats.nearestSlotAlongLook(level, pos, facing, player.getEyePosition(), player.getViewVector(1f));
        double rayDist = BmInvertedCartSeats.distToRay(BmInvertedCartSeats.visualWorldPos(level, pos, facing, preferred),
                player.getEyePosition(), player.getViewVector(1f), 8);
        if (rayDist > 1.2) preferred = BmInvertedCartSeats.nearestSlot(level, pos, facing, hit);
        // The search starts at the preferred slot. A negative result means no slot is free.
        int slot = BmInvertedCartSeats.firstEmptySlot(level, pos, facing, preferred);
        if (slot < 0) return; // the whole car is full
        // barsBlockSitting has already passed, so this is true only for a creative or spectating
        // player who boards while the bars are down.
        boolean locked = level.getBlockEntity(pos) instanceof CoasterSeatBlockEntity seat && seat.isBarDown();
        Vec3 sit = BmInvertedCartSeats.sitPos(pos, facing, slot);
        SeatEntity seatEntity = new OffsetSeatEntity(level);
        seatEntity.setPos(sit.x, sit.y, sit.z);
        // The seat, the player's head and the player's body all take the cart's facing, so the
        // rider starts out looking along the cart.
        float yaw = facing.toYRot();
        seatEntity.setYRot(yaw);
        seatEntity.setYHeadRot(yaw);
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setYBodyRot(yaw);
        // The position is stored as an immutable copy, so a mutable BlockPos passed in cannot
        // change the stored value later. isRidingThis compares against this value.
        seatEntity.setData(CFAttachments.SEAT_POS.get(), Optional.of(pos.immutable()));
        seatEntity.setData(CFAttachments.LOCKED.get(), locked);
        seatEntity.setData(CFAttachments.SEAT_SLOT.get(), slot);
        // The seat is added to the level before the player mounts it. The true argument forces the
        // mount.
        level.addFreshEntity(seatEntity);
        player.startRiding(seatEntity, true);
    }

    /**
     * This is false for any non-SeatEntity vehicle, and false when the seat's position attachment
     * is empty or points at another block.
     */
    private static boolean isRidingThis(Entity entity, BlockPos pos) {
        Entity vehicle = entity.getVehicle();
        return vehicle instanceof SeatEntity seat
                && seat.getData(CFAttachments.SEAT_POS.get()).filter(pos::equals).isPresent();
    }
}
