// Stand-in for net.minecraft.world.phys.shapes.Shapes (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(x1, y1, z1, x2, y2, z2);
    }
    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }
    public static VoxelShape create(AABB b) {
        boolean flat = b.getXsize() < 1.0E-7 || b.getYsize() < 1.0E-7 || b.getZsize() < 1.0E-7;
        return flat ? EMPTY : new VoxelShape(List.of(b));
    }
    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        // For OR the two box lists are simply concatenated, overlaps included, so toAabbs() gives
        // them unmerged. Minecraft merges both shapes onto one voxel grid, so its toAabbs() lists
        // merged boxes.
        if (op == BooleanOp.OR) {
            List<AABB> all = new ArrayList<>(a.boxes);
            all.addAll(b.boxes);
            return new VoxelShape(all);
        }
        return join(a, b, op);
    }

    /** Cuts space at every box face of both shapes, keeps the cells op accepts, and merges them greedily. */
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("op true on empty space");
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        for (VoxelShape s : new VoxelShape[]{a, b}) for (AABB x : s.boxes) {
            xs.add(x.minX); xs.add(x.maxX); ys.add(x.minY); ys.add(x.maxY); zs.add(x.minZ); zs.add(x.maxZ);
        }
        double[] X = xs.stream().mapToDouble(d -> d).toArray(), Y = ys.stream().mapToDouble(d -> d).toArray(), Z = zs.stream().mapToDouble(d -> d).toArray();
        int nx = Math.max(0, X.length - 1), ny = Math.max(0, Y.length - 1), nz = Math.max(0, Z.length - 1);
        boolean[][][] full = new boolean[nx][ny][nz];
        for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) for (int k = 0; k < nz; k++) {
            double cx = (X[i] + X[i + 1]) / 2, cy = (Y[j] + Y[j + 1]) / 2, cz = (Z[k] + Z[k + 1]) / 2;
            full[i][j][k] = op.apply(a.containsPoint(cx, cy, cz), b.containsPoint(cx, cy, cz));
        }
        List<AABB> out = new ArrayList<>();
        for (int k = 0; k < nz; k++) for (int j = 0; j < ny; j++) for (int i = 0; i < nx; i++) {
            if (!full[i][j][k]) continue;
            int i2 = i; while (i2 + 1 < nx && full[i2 + 1][j][k]) i2++;
            int j2 = j; while (j2 + 1 < ny && rowFull(full, i, i2, j2 + 1, k)) j2++;
            int k2 = k; while (k2 + 1 < nz && rectFull(full, i, i2, j, j2, k2 + 1)) k2++;
            for (int kk = k; kk <= k2; kk++) for (int jj = j; jj <= j2; jj++) for (int ii = i; ii <= i2; ii++) full[ii][jj][kk] = false;
            out.add(new AABB(X[i], Y[j], Z[k], X[i2 + 1], Y[j2 + 1], Z[k2 + 1]));
        }
        return out.isEmpty() ? EMPTY : new VoxelShape(out);
    }
    private static boolean rowFull(boolean[][][] f, int i1, int i2, int j, int k) {
        for (int i = i1; i <= i2; i++) if (!f[i][j][k]) return false;
        return true;
    }
    private static boolean rectFull(boolean[][][] f, int i1, int i2, int j1, int j2, int k) {
        for (int j = j1; j <= j2; j++) if (!rowFull(f, i1, i2, j, k)) return false;
        return true;
    }
}
