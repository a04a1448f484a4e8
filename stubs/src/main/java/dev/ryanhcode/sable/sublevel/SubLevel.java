// Stand-in for dev.ryanhcode.sable.sublevel.SubLevel (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

import java.util.UUID;

/**
 * A moving body: its blocks live in the level at plot coordinates (far from the world), and its pose maps
 * that plot space to world space.
 */
public class SubLevel {
    private final Level level;
    private final UUID id;
    private final LevelPlot plot;
    private final Pose3d pose = new Pose3d();
    private final Pose3d lastPose = new Pose3d();
    private boolean removed;

    public SubLevel(Level level, UUID id, LevelPlot plot) {
        this.level = level;
        this.id = id;
        this.plot = plot;
        pose.rotationPoint().set(plot.getCenterBlock().getX() + 0.5, plot.getCenterBlock().getY() + 0.5,
                plot.getCenterBlock().getZ() + 0.5);
        lastPose.set(pose);
    }

    public UUID getUniqueId() { return id; }

    public Level getLevel() { return level; }

    public LevelPlot getPlot() { return plot; }

    public boolean isRemoved() { return removed; }

    /** Stand-in: called by the container when the body goes away. */
    public void markRemoved() { removed = true; }

    /** Current pose; mutable in the stand-in (tests and the physics step set it). */
    public Pose3d logicalPose() { return pose; }

    /** Pose before the last physics step. */
    public Pose3dc lastPose() { return lastPose; }

    /** Stand-in: copies the current pose into the last pose (physics step start). */
    public void storeLastPose() { lastPose.set(pose); }

    /** World-space bounds of the plot's occupied blocks under the current pose. */
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic b = plot.getBoundingBox();
        double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        Vector3d c = new Vector3d();
        for (int i = 0; i < 8; i++) {
            c.set((i & 1) == 0 ? b.minX() : b.maxX() + 1, (i & 2) == 0 ? b.minY() : b.maxY() + 1,
                    (i & 4) == 0 ? b.minZ() : b.maxZ() + 1);
            pose.transformPosition(c);
            for (int k = 0; k < 3; k++) {
                lo[k] = Math.min(lo[k], c.get(k));
                hi[k] = Math.max(hi[k], c.get(k));
            }
        }
        return new BoundingBox3d(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
    }
}
