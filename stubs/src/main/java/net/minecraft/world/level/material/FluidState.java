// Stand-in for net.minecraft.world.level.material.FluidState (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) { this.type = type; this.amount = amount; }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return amount == 0; }
    /**
     * Any state holding amount 8 is a source here, whereas the game asks the fluid type, so
     * flowing water at level 8 is not a source.
     */
    public boolean isSource() { return amount == 8; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    public float getOwnHeight() { return amount / 9.0F; }

    /** Full cell when the same fluid is above, else amount/9. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return type.isSame(level.getFluidState(pos.relative(Direction.UP)).getType()) ? 1.0F : getOwnHeight();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return Shapes.empty();
        float h = getHeight(level, pos);
        return h >= 1.0F ? Shapes.block() : Shapes.create(new AABB(0, 0, 0, 1, h, 1));
    }

    @Override public String toString() { return "FluidState{" + (type == Fluids.WATER ? "water" : isEmpty() ? "empty" : type) + ", " + amount + "}"; }
}
