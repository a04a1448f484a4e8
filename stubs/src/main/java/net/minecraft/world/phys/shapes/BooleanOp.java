// Stand-in for net.minecraft.world.phys.shapes.BooleanOp (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp OR = (a, b) -> a || b;

    boolean apply(boolean first, boolean second);
}
