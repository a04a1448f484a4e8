package dev.garbetra.coasterfins.block;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.item.DrinkCupItem;
import dev.garbetra.coasterfins.logic.DrinkType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Drink dispenser: one tap per {@link DrinkType#TAPS} entry in a row across its front face. Using
 * it with a cup starts the client-side fill session (DrinkFillSession), which reports the result
 * to the server with FillCupPayload.
 */
public class DrinkDispenserBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Nozzle tips sit on the plane the fill session moves the cup in, 0.58 out from the centre. */
    private static final double NOZZLE_OUT = 0.58;
    /** Tip height above the block's base: level with the tap, 0.12 above the centre. */
    private static final double NOZZLE_Y = 0.62;
    /** Distance between neighbouring taps; six taps span 0.75 of the face. */
    private static final double TAP_SPACING = 0.15;

    public DrinkDispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The taps face the placing player. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof DrinkCupItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The fill session runs on the client; both sides consume the click so the cup is not drunk.
        if (level.isClientSide) {
            ClientCalls.openDrinkDispenser(pos, hand);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * World position of the nozzle tip of tap {@code tap} (index into DrinkType.TAPS). Tap 0 is on
     * the left of a player standing in front of the dispenser, the last tap on the right.
     */
    public static Vec3 nozzleWorld(BlockPos pos, Direction facing, int tap) {
        // Offset along the facing's clockwise neighbour (x, z) = (-stepZ, stepX), which is the
        // viewer's left: +0.375 for tap 0 down to -0.375 for tap 5.
        double across = ((DrinkType.TAPS.length - 1) / 2.0 - tap) * TAP_SPACING;
        double x = pos.getX() + 0.5 + facing.getStepX() * NOZZLE_OUT - facing.getStepZ() * across;
        double z = pos.getZ() + 0.5 + facing.getStepZ() * NOZZLE_OUT + facing.getStepX() * across;
        return new Vec3(x, pos.getY() + NOZZLE_Y, z);
    }
}
