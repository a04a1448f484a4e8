// Stand-in for dev.ryanhcode.sable.sublevel.plot.LevelPlot (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A region of the level's plot grid holding one sub-level's blocks; bounds grow as blocks are set. */
public class LevelPlot {
    /** Plot grid: plot i spans x in [ORIGIN + i*SIZE, ORIGIN + (i+1)*SIZE), z in [ORIGIN, ORIGIN + SIZE). */
    public static final int ORIGIN = 20_000_000, SIZE = 1024, CENTER_Y = 128;

    private final Level level;
    private final int index;
    private final BlockPos center;
    private final EmbeddedPlotLevelAccessor accessor;
    private int minX, minY, minZ, maxX, maxY, maxZ;

    public LevelPlot(Level level, int index) {
        this.level = level;
        this.index = index;
        this.center = new BlockPos(ORIGIN + index * SIZE + SIZE / 2, CENTER_Y, ORIGIN + SIZE / 2);
        minX = maxX = center.getX();
        minY = maxY = center.getY();
        minZ = maxZ = center.getZ();
        this.accessor = new EmbeddedPlotLevelAccessor(this);
    }

    public static boolean inGrid(BlockPos pos) {
        return pos.getX() >= ORIGIN && pos.getZ() >= ORIGIN && pos.getZ() < ORIGIN + SIZE;
    }

    /** Plot index of a grid position, or -1. */
    public static int indexOf(BlockPos pos) {
        return inGrid(pos) ? Math.floorDiv(pos.getX() - ORIGIN, SIZE) : -1;
    }

    public Level getLevel() { return level; }

    public int getIndex() { return index; }

    public BlockPos getCenterBlock() { return center; }

    public BoundingBox3ic getBoundingBox() { return new BoundingBox3i(minX, minY, minZ, maxX, maxY, maxZ); }

    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() { return accessor; }

    public boolean contains(BlockPos pos) { return indexOf(pos) == index; }

    /** Grows the occupied bounds to include a plot-space position. */
    public void expandTo(BlockPos p) {
        minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
        maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
    }
}
