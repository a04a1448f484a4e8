// Stand-in for dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.anchor;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntityTicker;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.Vec3;

/** A track anchor node; FACING is the side the track leaves from (6-way). */
public class CoasterAnchorpointBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public CoasterAnchorpointBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoasterAnchorpointBlockEntity(SimulatedCoasters.COASTER_ANCHORPOINT_BE.get(), pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return new SmartBlockEntityTicker<>();
    }

    /** Placed facing the way the player looks: the track leaves forward. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    // Geometry rules for joining anchor a (facing fa) to anchor b (facing fb), chord = b - a; true = rejected.
    private static double along(Direction d, Vec3 v) { return d.getStepX() * v.x + d.getStepY() * v.y + d.getStepZ() * v.z; }

    private static double lateral(Direction d, Vec3 v) { double a = along(d, v); return Math.sqrt(Math.max(0, v.lengthSqr() - a * a)); }

    /** The two anchors face away from each other. */
    public static boolean haveOppositeFacing(Direction fa, Direction fb, Vec3 chord) {
        return fa == fb.getOpposite() && along(fa, chord) < 0;
    }

    /** Same facing, b straight ahead of (or behind) a: b's leg would leave away from a. */
    public static boolean haveSameFacingCollinearAlongFacing(Direction fa, Direction fb, Vec3 chord) {
        return fa == fb && lateral(fa, chord) < 1e-6;
    }

    /** A leg would have to leave its anchor backwards. */
    public static boolean connectionHasImpossibleBend(Direction fa, Direction fb, Vec3 chord) {
        return along(fa, chord) <= 1e-6 || along(fb, chord) >= -1e-6;
    }

    /** Same facing with b beside a: the track would reverse within one plane. */
    public static boolean connectionReversesOnSameFacingCoplanarPlane(Direction fa, Direction fb, Vec3 chord) {
        return fa == fb && Math.abs(along(fa, chord)) < 0.5;
    }

    /** A leg leaves more than 75 degrees off the chord. */
    public static boolean connectionBelowMinLegAngle(Direction fa, Direction fb, Vec3 chord) {
        double len = chord.length(), min = Math.cos(Math.toRadians(75));
        return len < 1e-9 || along(fa, chord) / len < min || -along(fb, chord) / len < min;
    }
}
