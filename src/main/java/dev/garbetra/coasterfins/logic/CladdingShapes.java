package dev.garbetra.coasterfins.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Builds VoxelShapes for cladding blocks by parsing their model JSON.
 *
 * <p>Only the per-element bounding boxes (after each element's rotation) are voxelized, not the
 * per-face UVs or rotated quads.
 */
public final class CladdingShapes {

    private CladdingShapes() {}

    /**
     * Keyed by Block and never evicted. Each array holds four shapes indexed by
     * Direction.get2DDataValue(), so only horizontal facings have a slot.
     */
    private static final Map<Block, VoxelShape[]> CACHE = new ConcurrentHashMap<>();

    /** N/S/E/W interaction-region shapes, authored facing north and then Y-rotated per cardinal. */
    private static final VoxelShape[] BM_INTERACT = new VoxelShape[4];

    static {
        // Block.box takes model pixels (1/16 block), so this region spans -1.75..2.75 blocks in x
        // and reaches well outside the unit cell. rotateY turns it about the cell centre, so the
        // rotated copies stay consistent.
        VoxelShape north = Block.box(-28, -2, -2, 44, 48, 24);
        BM_INTERACT[Direction.NORTH.get2DDataValue()] = north;
        BM_INTERACT[Direction.SOUTH.get2DDataValue()] = rotateY(north, 2);
        BM_INTERACT[Direction.WEST.get2DDataValue()]  = rotateY(north, 3);
        BM_INTERACT[Direction.EAST.get2DDataValue()]  = rotateY(north, 1);
    }

    /**
     * @param state the cladding block state.
     * @return the collision/interaction shape for the block, rotated to match the block's
     *         horizontal facing when the state has one (north otherwise). Falls back to a full
     *         block if the model JSON can't be read or has no elements.
     */
    public static VoxelShape of(BlockState state) {
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            ? state.getValue(BlockStateProperties.HORIZONTAL_FACING)
            : Direction.NORTH;
        return of(state.getBlock(), facing);
    }

    /**
     * Facing-aware fixed interaction-region shape, picked by the state's horizontal facing
     * (north when the state has none).
     */
    public static VoxelShape bmInteract(BlockState state) {
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            ? state.getValue(BlockStateProperties.HORIZONTAL_FACING)
            : Direction.NORTH;
        return BM_INTERACT[facing.get2DDataValue()];
    }

    /** Returns the cached collision shape rotated to {@code facing}. The cache holds one prebaked
     *  shape per horizontal direction. */
    public static VoxelShape of(Block block, Direction facing) {
        VoxelShape[] byFacing = CACHE.get(block);
        if (byFacing == null) {
            // The second get inside the lock means each block is baked at most once, even when
            // several threads miss the cache together. Reads after that never take the lock.
            synchronized (CACHE) {
                byFacing = CACHE.get(block);
                if (byFacing == null) {
                    byFacing = bake(block);
                    CACHE.put(block, byFacing);
                }
            }
        }
        // facing must be horizontal. The arrays have no slot for up or down.
        return byFacing[facing.get2DDataValue()];
    }

    private static VoxelShape[] bake(Block block) {
        // The model JSON path follows the registry name.
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        // Only the path is used, so every block resolves under the coasterfins asset folder
        // whatever its namespace.
        String path = key.getPath();
        VoxelShape north = loadNorth(path);
        VoxelShape[] out = new VoxelShape[4];
        // rotateY count maps north to the target: 1 east, 2 south, 3 west. Assignment order does
        // not matter.
        out[Direction.SOUTH.get2DDataValue()] = rotateY(north, 2);   // north -> south
        out[Direction.WEST.get2DDataValue()]  = rotateY(north, 3);   // north -> west
        out[Direction.NORTH.get2DDataValue()] = north;
        out[Direction.EAST.get2DDataValue()]  = rotateY(north, 1);   // north -> east
        return out;
    }

    private static VoxelShape loadNorth(String path) {
        String resource = "/assets/coasterfins/models/block/" + path + ".json";
        try (InputStream in = CladdingShapes.class.getResourceAsStream(resource)) {
            // A missing model, a model without elements, and any exception below all fall back to
            // a full block.
            if (in == null) return Shapes.block();
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject();
            JsonArray elements = root.getAsJsonArray("elements");
            if (elements == null || elements.isEmpty()) return Shapes.block();

            List<double[]> boxes = new ArrayList<>(elements.size());
            for (var el : elements) {
                // getAsJsonObject throws on a non-object element. That sends the whole model to
                // the catch, so it becomes a full block rather than losing one element.
                double[] aabb = elementAabb(el.getAsJsonObject());
                if (aabb != null) boxes.add(aabb);
            }
            // Inverted cart: its boxes are scaled 1.5x about (8,0,8); every other model stays 1:1.
            if ("bm_inverted_cart".equals(path)) {
                // Scaling runs after element rotation and before voxelizing, with y anchored at 0.
                // For example, x 4..12 becomes 2..14 and y 0..16 becomes 0..24.
                scaleBoxes(boxes, BM_MOUNT_SCALE, BM_MOUNT_PX, 0.0, BM_MOUNT_PX);
            }
            return join(voxelize(boxes));
        } catch (Exception e) {
            return Shapes.block();
        }
    }

    /** Scale factor applied to the inverted cart's boxes. */
    private static final double BM_MOUNT_SCALE = 1.5;
    /** The x/z origin, in model pixels, the inverted cart's boxes are scaled about. */
    private static final double BM_MOUNT_PX = 8.0;

    /** Scales each {min,max} box about (ox,oy,oz) by {@code scale}. */
    private static void scaleBoxes(List<double[]> boxes, double scale, double ox, double oy, double oz) {
        for (double[] b : boxes) {
            // Boxes are {minX, minY, minZ, maxX, maxY, maxZ}. A positive scale keeps min below
            // max.
            b[0] = ox + (b[0] - ox) * scale; b[1] = oy + (b[1] - oy) * scale; b[2] = oz + (b[2] - oz) * scale;
            b[3] = ox + (b[3] - ox) * scale; b[4] = oy + (b[4] - oy) * scale; b[5] = oz + (b[5] - oz) * scale;
        }
    }

    /**
     * Reads {@code from}/{@code to} from an element, applies its {@code rotation} about the
     * specified origin, and returns the axis-aligned bounding box of the rotated corners.
     * Returns {@code null} if the element is missing {@code from}/{@code to} or is essentially
     * zero-volume.
     */
    private static double[] elementAabb(JsonObject el) {
        JsonArray from = el.getAsJsonArray("from");
        JsonArray to = el.getAsJsonArray("to");
        if (from == null || to == null) return null;
        // from and to each need three numbers. Fewer throw, which ends in the full-block fallback.
        double x0 = from.get(0).getAsDouble(), y0 = from.get(1).getAsDouble(), z0 = from.get(2).getAsDouble();
        double x1 = to.get(0).getAsDouble(),   y1 = to.get(1).getAsDouble(),   z1 = to.get(2).getAsDouble();

        // Sorting makes the order of from and to irrelevant.
        double minX = Math.min(x0, x1), minY = Math.min(y0, y1), minZ = Math.min(z0, z1);
        double maxX = Math.max(x0, x1), maxY = Math.max(y0, y1), maxZ = Math.max(z0, z1);

        // Eight corners.
        double[][] corners = {
            { minX, minY, minZ }, { minX, minY, maxZ }, { minX, maxY, minZ }, { minX, maxY, maxZ },
            { maxX, minY, minZ }, { maxX, minY, maxZ }, { maxX, maxY, minZ }, { maxX, maxY, maxZ },
        };

        // A rotation that is not a JSON object is ignored.
        if (el.has("rotation") && el.get("rotation").isJsonObject()) {
            rotateCorners(corners, el.getAsJsonObject("rotation"));
        }

        // The result bounds the rotated corners, so a tilted element grows. A 0..16 square turned
        // 45° about 8 spans about -3.31..19.31.
        double ax = Double.POSITIVE_INFINITY, ay = Double.POSITIVE_INFINITY, az = Double.POSITIVE_INFINITY;
        double bx = Double.NEGATIVE_INFINITY, by = Double.NEGATIVE_INFINITY, bz = Double.NEGATIVE_INFINITY;
        for (double[] c : corners) {
            ax = Math.min(ax, c[0]); ay = Math.min(ay, c[1]); az = Math.min(az, c[2]);
            bx = Math.max(bx, c[0]); by = Math.max(by, c[1]); bz = Math.max(bz, c[2]);
        }
        // Drop near-degenerate boxes (planes / lines).
        if (bx - ax < 0.0001 || by - ay < 0.0001 || bz - az < 0.0001) return null;
        return new double[]{ ax, ay, az, bx, by, bz };
    }

    /** Applies an element rotation: either {@code axis} + {@code angle} (degrees), or per-axis
     *  {@code x}/{@code y}/{@code z} angles applied in that order, about an optional
     *  {@code origin} (defaults to 0,0,0). */
    private static void rotateCorners(double[][] corners, JsonObject rot) {
        JsonArray origin = rot.getAsJsonArray("origin");
        // Without an origin the rotation pivots on 0,0,0, not the block centre.
        double ox = origin == null ? 0 : origin.get(0).getAsDouble();
        double oy = origin == null ? 0 : origin.get(1).getAsDouble();
        double oz = origin == null ? 0 : origin.get(2).getAsDouble();

        // When axis is present, any x/y/z keys are ignored.
        if (rot.has("axis")) {
            // Single-axis rotation.
            applyAxis(corners, rot.get("axis").getAsString(),
                rot.has("angle") ? rot.get("angle").getAsFloat() : 0f, ox, oy, oz);
        } else {
            // Per-axis form: "x": 45, "y": 0, "z": 0.
            if (rot.has("x")) applyAxis(corners, "x", rot.get("x").getAsFloat(), ox, oy, oz);
            // The per-axis angles compose in x, y, z order, all about the same origin.
            if (rot.has("y")) applyAxis(corners, "y", rot.get("y").getAsFloat(), ox, oy, oz);
            if (rot.has("z")) applyAxis(corners, "z", rot.get("z").getAsFloat(), ox, oy, oz);
        }
    }

    private static void applyAxis(double[][] corners, String axis, float degrees,
                                  double ox, double oy, double oz) {
        if (degrees == 0f) return;
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        // An empty axis, or any first letter other than x or z, rotates about y.
        char a = axis.isEmpty() ? 'y' : Character.toLowerCase(axis.charAt(0));
        for (double[] p : corners) {
            double x = p[0] - ox, y = p[1] - oy, z = p[2] - oz;
            switch (a) {
                // These are right-handed rotations about the pivot. The coordinate on the rotation
                // axis is only shifted back.
                case 'x' -> { p[1] = oy + y * c - z * s; p[2] = oz + y * s + z * c; p[0] = ox + x; }
                case 'z' -> { p[0] = ox + x * c - y * s; p[1] = oy + x * s + y * c; p[2] = oz + z; }
                default -> { p[0] = ox + x * c + z * s; p[1] = oy + y; p[2] = oz - x * s + z * c; }
            }
        }
    }

    /** Quantize each axis-aligned box to whole-pixel voxels, then return a list of merged axis
     *  boxes whose union fills the same voxels (greedy X-Y-Z merge). */
    private static List<int[]> voxelize(List<double[]> boxes) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        List<int[]> quantized = new ArrayList<>(boxes.size());
        for (double[] b : boxes) {
            // Rounding goes outward to whole pixels. For example, 3.2..7.5 becomes 3..8.
            int x0 = (int) Math.floor(b[0]);
            int y0 = (int) Math.floor(b[1]);
            int z0 = (int) Math.floor(b[2]);
            int x1 = (int) Math.ceil(b[3]);
            int y1 = (int) Math.ceil(b[4]);
            int z1 = (int) Math.ceil(b[5]);
            // Every box covers at least one voxel per axis.
            if (x1 <= x0) x1 = x0 + 1;
            if (y1 <= y0) y1 = y0 + 1;
            if (z1 <= z0) z1 = z0 + 1;
            quantized.add(new int[]{ x0, y0, z0, x1, y1, z1 });
            minX = Math.min(minX, x0); minY = Math.min(minY, y0); minZ = Math.min(minZ, z0);
            maxX = Math.max(maxX, x1); maxY = Math.max(maxY, y1); maxZ = Math.max(maxZ, z1);
        }
        // The grid covers the union of all boxes. Coordinates may be negative or above 16, as
        // after scaling.
        int nx = maxX - minX, ny = maxY - minY, nz = maxZ - minZ;
        if (nx <= 0 || ny <= 0 || nz <= 0) return List.of();

        boolean[] occ = new boolean[nx * ny * nz];
        for (int[] b : quantized) {
            for (int x = b[0]; x < b[3]; x++) {
                for (int y = b[1]; y < b[4]; y++) {
                    for (int z = b[2]; z < b[5]; z++) {
                        occ[index(x - minX, y - minY, z - minZ, ny, nz)] = true;
                    }
                }
            }
        }
        boolean[] used = new boolean[occ.length];
        List<int[]> merged = new ArrayList<>();
        // Greedy X-Y-Z merge: for each unused voxel, grow outward as long as we stay contiguous.
        for (int ix = 0; ix < nx; ix++) {
            for (int iy = 0; iy < ny; iy++) {
                for (int iz = 0; iz < nz; iz++) {
                    int i0 = index(ix, iy, iz, ny, nz);
                    if (!occ[i0] || used[i0]) continue;
                    int x1 = ix + 1;
                    while (x1 < nx && occ[index(x1, iy, iz, ny, nz)] && !used[index(x1, iy, iz, ny, nz)]) x1++;
                    int y1 = iy + 1;
                    outer:
                    while (y1 < ny) {
                        for (int x = ix; x < x1; x++) {
                            int i = index(x, y1, iz, ny, nz);
                            if (!occ[i] || used[i]) break outer;
                        }
                        y1++;
                    }
                    int z1 = iz + 1;
                    outer2:
                    while (z1 < nz) {
                        for (int x = ix; x < x1; x++) {
                            for (int y = iy; y < y1; y++) {
                                int i = index(x, y, z1, ny, nz);
                                if (!occ[i] || used[i]) break outer2;
                            }
                        }
                        z1++;
                    }
                    for (int x = ix; x < x1; x++)
                        for (int y = iy; y < y1; y++)
                            for (int z = iz; z < z1; z++)
                                used[index(x, y, z, ny, nz)] = true;
                    // Grid indices are shifted back to absolute pixel coordinates for Block.box.
                    merged.add(new int[]{ minX + ix, minY + iy, minZ + iz, minX + x1, minY + y1, minZ + z1 });
                }
            }
        }
        return merged;
    }

    private static int index(int x, int y, int z, int ny, int nz) {
        // The layout is x-major with z varying fastest. It must match the nx/ny/nz sizing of occ.
        return (x * ny + y) * nz + z;
    }

    private static VoxelShape join(List<int[]> boxes) {
        // No boxes means a full block, matching the loadNorth fallbacks.
        if (boxes.isEmpty()) return Shapes.block();
        VoxelShape shape = Shapes.empty();
        for (int[] b : boxes) {
            // Joining unoptimized and optimizing once at the end avoids re-optimizing after every
            // box.
            shape = Shapes.joinUnoptimized(shape, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]),
                BooleanOp.OR);
        }
        return shape.optimize();
    }

    /** Rotates a unit-cell shape by rotating each of its constituent AABBs around the y-axis at
     *  0.5,0.5. Times: 0=north (none), 1=east, 2=south, 3=west. */
    private static VoxelShape rotateY(VoxelShape shape, int times) {
        // A count of zero or less returns the shape unchanged. Counts above 3 simply wrap around.
        if (times <= 0) return shape;
        VoxelShape out = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            AABB r = box;
            for (int i = 0; i < times; i++) {
                // Rotate (x,z) by 90deg around (0.5, 0.5) on the y-axis:
                //   x' = 1 - z
                //   z' = x
                // Apply to min/max corners.
                double minX = 1.0 - r.maxZ, maxX = 1.0 - r.minZ;
                double minZ = r.minX, maxZ = r.maxX;
                r = new AABB(minX, r.minY, minZ, maxX, r.maxY, maxZ);
            }
            out = Shapes.joinUnoptimized(out, Shapes.create(r), BooleanOp.OR);
        }
        return out.optimize();
    }
}
