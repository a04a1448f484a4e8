package dev.garbetra.coasterfins.logic;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.garbetra.coasterfins.block.BmInvertedCartBlockEntity;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Seat geometry for the BM Inverted Cart: four seats, indexed by slot.
 */
public final class BmInvertedCartSeats {
    /**
     * Must match the lengths of MODEL and HINGE; every slot index is wrapped into 0..COUNT-1.
     */
    public static final int COUNT = 4;

    /** Scale applied to model coordinates around {@link #MESH_PIVOT}. */
    public static final float MESH_SCALE = 1.5f;

    /** Pivot that {@link #scaled} scales around. */
    public static final Vec3 MESH_PIVOT = new Vec3(0.5, 0.0, 0.5);

    /** Seat centres: scaled model coordinates, shifted down one block and back a quarter block. */
    public static final Vec3[] MODEL = new Vec3[]{
            scaled(new Vec3(-0.6015625, 1.0, 0.65625)).add(0.0, -1.0, -0.25),
            scaled(new Vec3(0.1328125, 1.0, 0.65625)).add(0.0, -1.0, -0.25),
            scaled(new Vec3(0.8671875, 1.0, 0.65625)).add(0.0, -1.0, -0.25),
            scaled(new Vec3(1.6015625, 1.0, 0.65625)).add(0.0, -1.0, -0.25)
    };

    /** Hinge positions of the seat flaps, one per slot. */
    public static final Vec3[] HINGE = new Vec3[]{
            new Vec3(-0.60625, 1.0375, 0.7625),
            new Vec3(0.128125, 1.0375, 0.7625),
            new Vec3(0.8625, 1.0375, 0.7625),
            new Vec3(1.596875, 1.0375, 0.7625)
    };

    /**
     * Static fields initialise in textual order, so MESH_PIVOT and MESH_SCALE must stay above
     * MODEL, which calls this. Example: (1.6015625, 1.0, 0.65625) becomes (2.15234375, 1.5,
     * 0.734375), and MODEL's shift then gives (2.15234375, 0.5, 0.484375).
     */
    public static Vec3 scaled(Vec3 json) {
        return new Vec3(MESH_PIVOT.x + (json.x - MESH_PIVOT.x) * MESH_SCALE,
                MESH_PIVOT.y + (json.y - MESH_PIVOT.y) * MESH_SCALE,
                MESH_PIVOT.z + (json.z - MESH_PIVOT.z) * MESH_SCALE);
    }

    /** Opening angle of a seat flap, in degrees. */
    public static final float OPEN_ANGLE = 105f;

    /** Vertical offset from a slot's model position to where a passenger sits. */
    public static final double SIT_Y_OFFSET = -0.5;

    private BmInvertedCartSeats() { }

    /** Slot position from the model frame, rotated about the block centre to the cart's facing. */
    public static Vec3 worldPos(BlockPos pos, Direction facing, int slot) {
        // floorMod wraps any slot, including negative ones, so -1 maps to slot 3 and 5 maps to
        // slot 1.
        Vec3 m = MODEL[Math.floorMod(slot, COUNT)];
        // Offsets are taken from the block centre so that yaw rotates about it.
        double dx = m.x - 0.5, dy = m.y - 0.5, dz = m.z - 0.5;
        double rx, rz;
        // Quarter-turn yaw. NORTH, UP and DOWN use the default identity. Example for slot 3 (dx
        // 1.65234375, dz -0.015625) facing EAST: rx = 0.015625, rz = 1.65234375.
        switch (facing) {
            case EAST -> { rx = -dz; rz = dx; }
            case SOUTH -> { rx = -dx; rz = -dz; }
            case WEST -> { rx = dz; rz = -dx; }
            default -> { rx = dx; rz = dz; }
        }
        // Only x and z rotate; the height offset is the same for every facing.
        return new Vec3(pos.getX() + 0.5 + rx, pos.getY() + 0.5 + dy, pos.getZ() + 0.5 + rz);
    }

    /** Passenger seat position: {@link #worldPos} lowered by {@link #SIT_Y_OFFSET}. */
    public static Vec3 sitPos(BlockPos pos, Direction facing, int slot) {
        Vec3 p = worldPos(pos, facing, slot);
        return new Vec3(p.x, p.y + SIT_Y_OFFSET, p.z);
    }

    /** Where the slot is actually drawn (Sable-composed); falls back to hull-relative. */
    public static Vec3 visualWorldPos(Level level, BlockPos pos, Direction facing, int slot) {
        Vec3 local = worldPos(pos, facing, slot);
        Vector3d p = new Vector3d(local.x, local.y, local.z);
        try {
            // Inside a sub-level, the plot position is moved into world space by the pose. Outside
            // one, or if this throws, the hull-relative position is returned unchanged.
            SubLevel sub = Sable.HELPER.getContaining(level, pos);
            if (sub != null) sub.logicalPose().transformPosition(p);
        } catch (Exception ignored) { }
        return new Vec3(p.x, p.y, p.z);
    }

    /**
     * The cart block entity for this position: direct lookup, then a nearby scan, then any
     * registered cart seat on the same cart sub-level; null if none is found.
     */
    public static BmInvertedCartBlockEntity findAt(Level level, BlockPos hint) {
        if (level.getBlockEntity(hint) instanceof BmInvertedCartBlockEntity direct) return direct;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Checks 8 × 9 × 9 cells minus the centre, 647 lookups. It returns the first match in y,
        // x, z loop order, which is not necessarily the nearest cart.
        for (int dy = -3; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    cursor.set(hint.getX() + dx, hint.getY() + dy, hint.getZ() + dz);
                    if (level.getBlockEntity(cursor) instanceof BmInvertedCartBlockEntity nearby) return nearby;
                }
            }
        }

        // Same-sub registry fallback for stale hint coordinates.
        SubLevel cart;
        try {
            cart = CoasterCartResolve.findCartSubLevelAt(level, hint);
        } catch (Exception e) {
            return null;
        }
        if (cart == null) return null;
        // Returns the first BM cart seat whose containing sub-level is the same object as the
        // resolved cart, in snapshot order.
        for (CoasterSeatBlockEntity seat : CoasterSeatRegistry.snapshotAll()) {
            if (seat.isRemoved() || !(seat instanceof BmInvertedCartBlockEntity found)) continue;
            try {
                // The seat's own level is used where it has one; otherwise the caller's level.
                if (Sable.HELPER.getContaining(
                        seat.getLevel() != null ? seat.getLevel() : level,
                        seat.getBlockPos()) != cart) continue;
                return found;
            } catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Takes the smaller of the hull-relative and drawn distances, so a hit in either frame selects
     * the slot. With a null level only the hull-relative position counts. Ties keep the lower
     * index.
     */
    public static int nearestSlot(Level level, BlockPos pos, Direction facing, Vec3 hit) {
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < COUNT; i++) {
            double d = worldPos(pos, facing, i).distanceToSqr(hit);
            if (level != null) d = Math.min(d, visualWorldPos(level, pos, facing, i).distanceToSqr(hit));
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Slots behind the eye or more than 8 blocks along the ray score MAX_VALUE. If all four do,
     * slot 0 is returned, the same as a real hit on slot 0.
     */
    public static int nearestSlotAlongLook(Level level, BlockPos pos, Direction facing, Vec3 eye, Vec3 look) {
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < COUNT; i++) {
            Vec3 p = visualWorldPos(level, pos, facing, i);
            double d = distToRay(p, eye, look, 8.0);
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * t is a distance along the ray only when dir has unit length. Example: point (3,1,0), origin
     * (0,0,0), dir (1,0,0): t = 3, result 1.0. A point at t = 9 with reach 8 yields MAX_VALUE.
     */
    public static double distToRay(Vec3 point, Vec3 origin, Vec3 dir, double reach) {
        Vec3 rel = point.subtract(origin);
        double t = rel.dot(dir);
        if (t < 0 || t > reach) return Double.MAX_VALUE;
        return origin.add(dir.scale(t)).distanceTo(point);
    }

    /**
     * A slot is occupied if a ridden seat tagged with this block and slot (or with no slot)
     * is near either its sit position or its drawn position.
     */
    public static boolean isSlotOccupied(Level level, BlockPos pos, Direction facing, int slot) {
        if (occupiedNear(level, pos, slot, sitPos(pos, facing, slot))) return true;
        return occupiedNear(level, pos, slot, visualWorldPos(level, pos, facing, slot));
    }

    private static boolean occupiedNear(Level level, BlockPos pos, int slot, Vec3 p) {
        // 2 × 3 × 2 box, extending two blocks above the point but one below.
        AABB box = new AABB(
                p.x - 1.0,
                p.y - 1.0,
                p.z - 1.0,
                p.x + 1.0,
                p.y + 2.0,
                p.z + 1.0);
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, box)) {
            // Skips seats with no passenger, and seats whose SEAT_POS is absent or names another
            // block.
            if (!seat.isVehicle()
                    || seat.getData(CFAttachments.SEAT_POS.get()).filter(pos::equals).isEmpty()) {
                continue;
            }
            int tagged = seat.getData(CFAttachments.SEAT_SLOT.get());
            // A negative tag is an untagged seat. It counts as occupying every slot, so one such
            // seat near each slot marks all four occupied.
            if (tagged == slot || tagged < 0) return true;
        }
        return false;
    }

    public static int firstEmptySlot(Level level, BlockPos pos, Direction facing, int preferred) {
        // Preferred is checked first. isSlotOccupied wraps it, but it is returned exactly as
        // given.
        if (!isSlotOccupied(level, pos, facing, preferred)) return preferred;
        for (int i = 0; i < COUNT; i++) {
            if (!isSlotOccupied(level, pos, facing, i)) return i;
        }
        // -1 when all four slots are occupied.
        return -1;
    }

    public static int occupiedCount(Level level, BlockPos pos, Direction facing) {
        int n = 0;
        for (int i = 0; i < COUNT; i++) {
            if (isSlotOccupied(level, pos, facing, i)) n++;
        }
        return n;
    }
}
