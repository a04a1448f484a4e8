// Stand-in for com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.tuple.Pair;

/** Where a behaviour's value box sits on its block (local offset in block units) and how it is turned. */
public abstract class ValueBoxTransform {

    public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

    public abstract void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms);

    public float getScale() { return .5f; }

    /** Moves ms (in block space) to the box: its offset, its turn, its scale. */
    public void transform(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
        Vec3 offset = getLocalOffset(level, pos, state);
        if (offset == null) return;
        ms.translate(offset.x, offset.y, offset.z);
        rotate(level, pos, state, ms);
        ms.scale(getScale(), getScale(), getScale());
    }

    public boolean shouldRender(LevelAccessor level, BlockPos pos, BlockState state) {
        return getLocalOffset(level, pos, state) != null;
    }

    /** Whether a hit at {@code localHit} (block-local) lands on the box. */
    public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
        Vec3 offset = getLocalOffset(level, pos, state);
        return offset != null && localHit.distanceTo(offset) < getScale() / 2;
    }

    /** One of a pair of boxes (first / second). */
    public abstract static class Dual extends ValueBoxTransform {
        protected boolean first;

        public Dual(boolean first) { this.first = first; }

        public boolean isFirst() { return first; }

        public static Pair<ValueBoxTransform, ValueBoxTransform> makeSlots(Function<Boolean, ? extends ValueBoxTransform> factory) {
            return Pair.of(factory.apply(true), factory.apply(false));
        }
    }
}
