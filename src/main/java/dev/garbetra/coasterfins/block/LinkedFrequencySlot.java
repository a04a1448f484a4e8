/*
 * Places and orients one of a pair of value boxes on a directional kinetic block, with first
 * choosing the left box and the other the right. Both methods derive the same display side from
 * the block's facing, so the box's position and its rendered rotation stay in agreement.
 */
package dev.garbetra.coasterfins.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LinkedFrequencySlot extends ValueBoxTransform.Dual {

    public LinkedFrequencySlot(boolean first) {
        super(first);
    }

    /**
     * The result is always a side perpendicular to the facing axis: north for vertical facings, up
     * for horizontal ones.
     */
    private static Direction displaySide(BlockState state) {
        var facing = state.getValue(DirectionalKineticBlock.FACING);
        return facing.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
    }

    @Override
    public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
        var side = displaySide(state);
        // The two boxes sit 2.5 voxels either side of centre, 5 voxels apart, at depth 15.3 near
        // the face before rotation.
        double dx = isFirst() ? -2.5 : 2.5;
        var location = VecHelper.voxelSpace(8 + dx, 8, 15.3);
        location = VecHelper.rotateCentered(location, AngleHelper.horizontalAngle(side), Direction.Axis.Y);
        location = VecHelper.rotateCentered(location, AngleHelper.verticalAngle(side), Direction.Axis.X);
        return location;
    }

    @Override
    public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
        var side = displaySide(state);
        float yRot = AngleHelper.horizontalAngle(side) + 180;
        // An up display side tips the box 90 degrees to lie on the top face, while north leaves it
        // upright.
        float xRot = side == Direction.UP ? 90 : side == Direction.DOWN ? 270 : 0;
        TransformStack.of(ms).rotateYDegrees(yRot).rotateXDegrees(xRot);
    }

    @Override
    public float getScale() {
        return 0.4f;
    }
}
