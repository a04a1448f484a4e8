/*
 * Places a Create value box on a block and orients it. The box sits at the block centre, pushed
 * 0.08 along the FACING normal, is rotated to face that side, and is drawn at half scale. Blocks
 * without a FACING property are treated as facing north.
 */
package dev.garbetra.coasterfins.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Value-box transform that places the box slightly out from the block's center toward its FACING side and
 * turns it to face that way.
 */
public class FinStrengthSlot extends ValueBoxTransform {

    private static final double OUT = 0.08;

    private static Direction facing(BlockState state) {
        return state.hasProperty(BlockStateProperties.FACING) ? state.getValue(BlockStateProperties.FACING) : Direction.NORTH;
    }

    @Override
    public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
        Vec3 n = Vec3.atLowerCornerOf(facing(state).getNormal());
        // Example: FACING east has normal (1,0,0), giving the offset (0.58, 0.5, 0.5).
        return new Vec3(0.5, 0.5, 0.5).add(n.scale(OUT));
    }

    @Override
    public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
        Direction side = facing(state);
        // Horizontal sides get yaw toYRot+180 and no pitch. Vertical sides get yaw 0 and pitch 90
        // for UP or 270 for DOWN. The yaw is applied before the pitch.
        float yRot = side.getAxis().isVertical() ? 0 : side.toYRot() + 180;
        float xRot = side == Direction.UP ? 90 : side == Direction.DOWN ? 270 : 0;
        ms.mulPose(Axis.YP.rotationDegrees(yRot));
        ms.mulPose(Axis.XP.rotationDegrees(xRot));
    }

    @Override
    public float getScale() {
        return .5f;
    }
}
