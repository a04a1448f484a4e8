// Stand-in for dev.silvergold.simulatedcoasters.client.track.SplineOrientedBoxOutlineRenderer (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.client.track;

import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame.TrackBasis;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A glow box turned with the track frame, drawn as the 12 edges of the box (outliner keys "key/0".."key/11"). */
public final class SplineOrientedBoxOutlineRenderer {
    private static final double HALF_WIDTH = 0.6, HALF_HEIGHT = 0.15, HALF_LENGTH = 0.15;

    private SplineOrientedBoxOutlineRenderer() {
    }

    public static void show(Outliner outliner, String key, Vec3 pos, TrackBasis basis, int argbColor) {
        if (basis == null) { // no frame: an upright box
            outliner.showAABB(key, new AABB(pos.x - HALF_WIDTH, pos.y - HALF_HEIGHT, pos.z - HALF_WIDTH,
                    pos.x + HALF_WIDTH, pos.y + HALF_HEIGHT, pos.z + HALF_WIDTH)).colored(argbColor);
            return;
        }
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            c[i] = pos.add(basis.right().scale((i & 1) == 0 ? -HALF_WIDTH : HALF_WIDTH))
                    .add(basis.up().scale((i & 2) == 0 ? -HALF_HEIGHT : HALF_HEIGHT))
                    .add(basis.forward().scale((i & 4) == 0 ? -HALF_LENGTH : HALF_LENGTH));
        }
        int n = 0;
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) outliner.showLine(key + "/" + n++, c[i], c[i | bit]).colored(argbColor).lineWidth(1 / 32f);
            }
        }
    }

    public static void clear(Outliner outliner, String key) {
        outliner.remove(key);
        for (int i = 0; i < 12; i++) outliner.remove(key + "/" + i);
    }
}
