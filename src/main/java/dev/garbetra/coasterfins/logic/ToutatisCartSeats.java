package dev.garbetra.coasterfins.logic;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;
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
 * Mounting geometry for the Toutatis cart's four seats.
 */
public final class ToutatisCartSeats {
    /**
     * Slots index both MODEL and HINGE, so COUNT must match the length of each.
     */
    public static final int COUNT = 4;

    /** Seat positions in block-local model space, one per slot. */
    public static final Vec3[] MODEL = {
            new Vec3(-0.36875, 0.6875, -0.0375),
            new Vec3(-0.36875, 0.6875, 1.1),
            new Vec3(1.00625, 0.6875, 1.1),
            new Vec3(1.00625, 0.6875, -0.0375),
    };

    /** Hinge points in block-local model space, one per slot. */
    public static final Vec3[] HINGE = {
            new Vec3(-0.7203125, 1.5421875, -0.0375),
            new Vec3(-0.7203125, 1.5421875, 1.1),
            new Vec3(0.6546875, 1.5421875, 1.1),
            new Vec3(0.6546875, 1.5421875, -0.0375),
    };
    public static final float OPEN_ANGLE = 105.0f;

    /** Vertical offset from a seat position to the rider's sitting position. */
    public static final double SIT_Y_OFFSET = -0.5;

    private ToutatisCartSeats() {
    }

    /** Position of a seat given the hosting block's position and facing. */
    public static Vec3 worldPos(final BlockPos pos, final Direction facing, final int slot) {
        // floorMod wraps any slot into 0 to 3, so -1 selects slot 3 and 5 selects slot 1.
        final Vec3 m = MODEL[Math.floorMod(slot, COUNT)];
        // The offsets are taken from the block centre, so the facing rotation pivots around the
        // middle of the block.
        final double dx = m.x - 0.5;
        final double dy = m.y - 0.5;
        final double dz = m.z - 0.5;
        final double rx;
        final double rz;
        // The rotation is only about the vertical axis. NORTH, UP and DOWN leave the model
        // unrotated. Slot 0's offsets (-0.86875, -0.5375) become (0.5375, -0.86875) under EAST.
        switch (facing) {
            case EAST -> {
                rx = -dz;
                rz = dx;
            }
            case SOUTH -> {
                rx = -dx;
                rz = -dz;
            }
            case WEST -> {
                rx = dz;
                rz = -dx;
            }
            default -> {
                rx = dx;
                rz = dz;
            }
        }
        // Y is never rotated; dy only gets the block-centre shift added back.
        return new Vec3(pos.getX() + 0.5 + rx, pos.getY() + 0.5 + dy, pos.getZ() + 0.5 + rz);
    }

    /** Position a rider sits at for the given seat. */
    public static Vec3 sitPos(final BlockPos pos, final Direction facing, final int slot) {
        final Vec3 p = worldPos(pos, facing, slot);
        return new Vec3(p.x, p.y + SIT_Y_OFFSET, p.z);
    }

    /**
     * Seat position transformed by the pose of the sub-level containing {@code pos}. Falls back to
     * {@link #worldPos} when there is no containing sub-level or the lookup fails.
     */
    public static Vec3 visualWorldPos(final Level level, final BlockPos pos, final Direction facing, final int slot) {
        final Vec3 local = worldPos(pos, facing, slot);
        final Vector3d p = new Vector3d(local.x, local.y, local.z);
        try {
            final SubLevel sub = Sable.HELPER.getContaining(level, pos);
            if (sub != null) {
                // The result is read back from p, so this call must update p in place.
                sub.logicalPose().transformPosition(p);
            }
        } catch (final Exception ignored) {
        }
        return new Vec3(p.x, p.y, p.z);
    }

    /**
     * Find the Toutatis cart block entity at {@code hint}, else in a small box around it, else any
     * registered one inside the cart sub-level found at {@code hint}. Null when none is found.
     */
    public static ToutatisCartBlockEntity findAt(final Level level, final BlockPos hint) {
        if (level.getBlockEntity(hint) instanceof ToutatisCartBlockEntity direct) {
            return direct;
        }
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The search box spans dy -1 to 2 and dx, dz -2 to 2, which is 100 cells less the hint.
        // The first match in loop order wins, not the nearest one.
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    cursor.set(hint.getX() + dx, hint.getY() + dy, hint.getZ() + dz);
                    if (level.getBlockEntity(cursor) instanceof ToutatisCartBlockEntity nearby) {
                        return nearby;
                    }
                }
            }
        }
        // Registry fallback: any registered cart seat inside the same cart sub-level.
        SubLevel cart;
        try {
            cart = CoasterCartResolve.findCartSubLevelAt(level, hint);
        } catch (final Exception ignored) {
            cart = null;
        }
        if (cart == null) {
            return null;
        }
        // This fallback walks every registered seat in every level, so its cost grows with the
        // registry.
        for (CoasterSeatBlockEntity seat : CoasterSeatRegistry.snapshotAll()) {
            if (seat.isRemoved() || !(seat instanceof ToutatisCartBlockEntity found)) {
                continue;
            }
            try {
                // A seat that has no level is looked up in the caller's level.
                if (Sable.HELPER.getContaining(seat.getLevel() != null ? seat.getLevel() : level,
                        seat.getBlockPos()) == cart) {
                    return found;
                }
            } catch (final Exception ignored) {
            }
        }
        return null;
    }

    /** Nearest seat slot to {@code hit}, without sub-level transformation. */
    public static int nearestSlot(final BlockPos pos, final Direction facing, final Vec3 hit) {
        return nearestSlot(null, pos, facing, hit);
    }

    /**
     * Nearest seat slot to {@code hit}. When a {@code level} is supplied, the sub-level-transformed seat
     * positions are considered as well.
     */
    public static int nearestSlot(
            final net.minecraft.world.level.Level level,
            final BlockPos pos, final Direction facing, final Vec3 hit
    ) {
        // A strict < keeps the lower slot on ties. If every distance is NaN, slot 0 is returned.
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < COUNT; i++) {
            double d = worldPos(pos, facing, i).distanceToSqr(hit);
            if (level != null) {
                // Taking the minimum lets a hit match either the block-space seat or the seat as
                // transformed by the sub-level.
                d = Math.min(d, visualWorldPos(level, pos, facing, i).distanceToSqr(hit));
            }
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** True when a seat entity with a passenger is at {@code slot}. */
    public static boolean isSlotOccupied(
            final net.minecraft.world.level.Level level,
            final BlockPos pos,
            final Direction facing,
            final int slot
    ) {
        final Vec3 p = sitPos(pos, facing, slot);
        // The box is 0.7 across on x and z and runs from 0.2 below the sitting position to 1.2
        // above it.
        final AABB box = new AABB(
                p.x - 0.35, p.y - 0.2, p.z - 0.35,
                p.x + 0.35, p.y + 1.2, p.z + 0.35
        );
        for (final SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, box)) {
            // A seat entity without a passenger leaves the slot free.
            if (seat.isVehicle()) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@code preferred} when free, else the first free slot; {@code -1} when every seat is occupied.
     */
    public static int firstEmptySlot(
            final net.minecraft.world.level.Level level,
            final BlockPos pos,
            final Direction facing,
            final int preferred
    ) {
        if (!isSlotOccupied(level, pos, facing, preferred)) {
            return preferred;
        }
        for (int i = 0; i < COUNT; i++) {
            if (!isSlotOccupied(level, pos, facing, i)) {
                return i;
            }
        }
        // Callers must check for -1; passed to worldPos, it would wrap to slot 3.
        return -1;
    }

    /** Number of currently occupied seats. */
    public static int occupiedCount(
            final net.minecraft.world.level.Level level,
            final BlockPos pos, final Direction facing) {
        int n = 0;
        for (int i = 0; i < COUNT; i++) {
            if (isSlotOccupied(level, pos, facing, i)) {
                n++;
            }
        }
        return n;
    }
}
