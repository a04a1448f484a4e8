// Stand-in for net.createmod.catnip.outliner.Outline (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.AABB;

/** One outline shown by the Outliner: a box or a line, with its drawing parameters. */
public class Outline {
    private final AABB box;
    private final OutlineParams params = new OutlineParams();

    Outline(AABB box) { this.box = box; }

    /** The box, or null for a line. */
    public AABB getBox() { return box; }
    public OutlineParams getParams() { return params; }

    public static class OutlineParams {
        private int color = 0xFFFFFF;
        private float lineWidth = 1 / 32f;

        public OutlineParams colored(int color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public int getColor() { return color; }
        public float getLineWidth() { return lineWidth; }
    }
}
