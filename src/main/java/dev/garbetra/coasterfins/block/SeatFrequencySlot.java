/*
 * Value-box slot that occupies no space: zero offset, no rotation, never rendered and never hit.
 * Frequency slots built from it exist but can't be seen or clicked.
 */
package dev.garbetra.coasterfins.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SeatFrequencySlot extends ValueBoxTransform.Dual {

    /**
     * first selects which slot of the Dual pair this is.
     */
    public SeatFrequencySlot(final boolean first) {
        super(first);
    }

    @Override
    public Vec3 getLocalOffset(final LevelAccessor level, final BlockPos pos, final BlockState state) {
        return Vec3.ZERO;
    }

    @Override
    public void rotate(final LevelAccessor level, final BlockPos pos, final BlockState state, final PoseStack ms) {
    }

    @Override
    public boolean shouldRender(final LevelAccessor level, final BlockPos pos, final BlockState state) {
        return false;
    }

    @Override
    public boolean testHit(final LevelAccessor level, final BlockPos pos, final BlockState state, final Vec3 hit) {
        // Never reports a hit, so clicks never reach this slot.
        return false;
    }
}
