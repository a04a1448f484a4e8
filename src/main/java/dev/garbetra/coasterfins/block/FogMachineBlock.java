package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.block.IBE;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Fog machine: blows its effect out of the FACING face while POWERED (or while unpowered, when
 * inverted). An empty-hand use opens its settings screen on the client.
 */
public class FogMachineBlock extends Block implements IBE<FogMachineBlockEntity> {

    /** All six directions; the screen cycles them with {@link #nextFacing}. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** Screen order: the four horizontals clockwise seen from above, then up, then down. */
    private static final Direction[] CYCLE = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN};

    public FogMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP).setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    /** Faces the placing player, like a dispenser, and starts with the current neighbour signal. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState()
                .setValue(FACING, context.getNearestLookingDirection().getOpposite())
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
        if (!level.isClientSide) {
            updatePowered(state, level, pos);
        }
    }

    /** Sets POWERED to the neighbour signal when it differs; the block entity also calls this every server tick. */
    public static void updatePowered(BlockState state, Level level, BlockPos pos) {
        if (!state.hasProperty(POWERED)) return;
        boolean powered = level.hasNeighborSignal(pos);
        if (state.getValue(POWERED) != powered) {
            // Flag 2 sends the change to clients; the machine emits no signal, so neighbours need no update.
            level.setBlock(pos, state.setValue(POWERED, powered), 2);
        }
    }

    /** The next facing in the screen's cycle. */
    public static Direction nextFacing(Direction current) {
        for (int i = 0; i < CYCLE.length; i++) {
            if (CYCLE[i] == current) return CYCLE[(i + 1) % CYCLE.length];
        }
        return Direction.NORTH;
    }

    @Override
    public Class<FogMachineBlockEntity> getBlockEntityClass() {
        return FogMachineBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FogMachineBlockEntity> getBlockEntityType() {
        return CFBlockEntities.FOG_MACHINE.get();
    }

    /** An empty main hand opens the settings screen; holding something keeps the item's own use. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        if (level.isClientSide) {
            ClientCalls.openFogMachine(pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
