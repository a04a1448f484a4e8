/*
 * Positions the strength value box at the block's horizontal centre, 0.95 up, just below the top
 * face. It is rotated 90 degrees about the X axis to lie flat and drawn at 0.4 scale.
 */
package dev.garbetra.coasterfins.behaviour;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AnchorStrengthSlot extends ValueBoxTransform {

	@Override
	public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
		return new Vec3(0.5, 0.95, 0.5);
	}

	@Override
	public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
		ms.mulPose(Axis.XP.rotationDegrees(90));
	}

	@Override
	public float getScale() {
		return 0.4f;
	}
}
