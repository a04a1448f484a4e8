package dev.garbetra.coasterfins.block;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlock;
import dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A coaster fin: a redstone magnet shaped as a thin plate. The wrench rotates it
 *  through six orientations or, once it has a span, cycles its mode. */
public class CoasterFinBlock extends RedstoneMagnetBlock {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Wrench order: the four horizontals clockwise seen from above, then up, then down. Reordering
     * this array changes what each wrench click does.
     */
    public static final Direction[] CYCLE = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN};
    /** Outline boxes per orientation, built once. */
    private static final Map<Direction, VoxelShape> FIN_SHAPES = buildFinShapes();

    public CoasterFinBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // A thin plate, not a full block: no collision, and a plate-shaped outline
    // instead of the default full-cube footprint.
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Entities pass straight through the fin.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The map covers all six directions, so this lookup never returns null.
        return FIN_SHAPES.get(state.getValue(FACING));
    }

    /** Uses the fin's own block entity type instead of the redstone magnet's. */
    @Override
    public BlockEntityType<? extends RedstoneMagnetBlockEntity> getBlockEntityType() {
        return CFBlockEntities.COASTER_FIN.get();
    }

    /** Wrench steps forward through the orientations (or modes); sneak-wrench steps back. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return cycle(state, context, 1);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        return cycle(state, context, -1);
    }

    private InteractionResult cycle(BlockState state, UseOnContext context, int dir) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!level.isClientSide) {
            // A fin with a detected span doesn't rotate; the wrench cycles its mode
            // instead and tells the player the new one.
            if (level.getBlockEntity(pos) instanceof CoasterFinBlockEntity fin && fin.hasSpan()) {
                fin.cycleMode(dir);
                IWrenchable.playRotateSound(level, pos);
                if (context.getPlayer() instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component.translatable("message.coasterfins.mode",
                            Component.translatable("mode.coasterfins." + fin.getMode().key())), true);
                }
                return InteractionResult.SUCCESS;
            }
            // No span yet: rotate to the next orientation.
            Direction next = step(state.getValue(FACING), dir);
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, state.setValue(FACING, next), 3);
            IWrenchable.playRotateSound(level, pos);
        }
        // On the client nothing changes, but success is reported so the click is used up.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The next orientation in the wrench cycle. */
    public static Direction nextFacing(Direction current) { return step(current, 1); }

    /** The previous orientation in the wrench cycle. */
    public static Direction previousFacing(Direction current) { return step(current, -1); }

    private static Direction step(Direction current, int delta) {
        int len = CYCLE.length;
        int idx = 0;
        // Every Direction is in CYCLE, so the index 0 default is never used.
        for (int i = 0; i < len; i++) if (CYCLE[i] == current) { idx = i; break; }
        // The double modulo keeps negative steps in range: NORTH (0) stepping -1 gives (-1 % 6 +
        // 6) % 6 = 5, which is DOWN, and DOWN stepping +1 wraps to NORTH.
        return CYCLE[((idx + delta) % len + len) % len];
    }

    /** Builds the plate box for each of the six orientations: a 3px thick plate
     *  through the block centre, across the facing axis. */
    private static Map<Direction, VoxelShape> buildFinShapes() {
        VoxelShape ns = Block.box(0, 0, 6.5, 16, 16, 9.5); // north/south facing
        VoxelShape ew = Block.box(6.5, 0, 0, 9.5, 16, 16); // east/west facing
        VoxelShape ud = Block.box(0, 6.5, 0, 16, 9.5, 16); // up/down facing
        // Opposite facings share a box because the plate is centred. For example, 6.5 to 9.5 is
        // 3px centred on 8.
        return Map.of(
                Direction.NORTH, ns, Direction.SOUTH, ns,
                Direction.EAST, ew, Direction.WEST, ew,
                Direction.UP, ud, Direction.DOWN, ud);
    }
}
