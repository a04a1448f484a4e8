/*
 * Works out which cart a cladding or painting action targets, for Toutatis carts and BM inverted
 * carts. findAt passes the hint to each cart type's own findAt. findAlongLook scans every
 * registered cart seat for the one whose drawn position lies nearest the player's look ray.
 * findPainted checks the hinted block itself before falling back to findAt.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.block.BmInvertedCartBlockEntity;
import dev.garbetra.coasterfins.block.CartNoseBlock;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.PaintedCladding;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Cladding lookup across Toutatis and BM inverted carts. */
public final class CladdingCarts {
    private CladdingCarts() { }

    public static CoasterSeatBlockEntity findAt(Level level, BlockPos hint) {
        ToutatisCartBlockEntity toutatis = ToutatisCartSeats.findAt(level, hint);
        // Toutatis is tried first, so the BM lookup and its wide neighbourhood scan run only when
        // Toutatis finds nothing.
        return toutatis != null ? toutatis : BmInvertedCartSeats.findAt(level, hint);
    }

    /** Cart with a seat closest to the player's look ray, within 0.9 blocks of it. */
    public static CoasterSeatBlockEntity findAlongLook(Level level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        CoasterSeatBlockEntity best = null;
        // The starting bound of 0.9 is the acceptance radius, and a seat must be strictly closer
        // to the ray to replace it.
        double bestD = 0.9;
        for (CoasterSeatBlockEntity seat : CoasterSeatRegistry.snapshotAll()) {
            if (seat.isRemoved()) continue;
            if (!(seat instanceof ToutatisCartBlockEntity) && !(seat instanceof BmInvertedCartBlockEntity)) continue;
            // Seats whose level is still null are not filtered out.
            if (seat.getLevel() != null && seat.getLevel() != level) continue;

            // Blocks without a FACING property are treated as facing north.
            Direction facing = seat.getBlockState().hasProperty(CartNoseBlock.FACING)
                    ? seat.getBlockState().getValue(CartNoseBlock.FACING) : Direction.NORTH;
            BlockPos pos = seat.getBlockPos();
            int n = seat.seatCount();
            for (int i = 0; i < n; i++) {
                Vec3 p = seat instanceof BmInvertedCartBlockEntity
                        ? BmInvertedCartSeats.visualWorldPos(level, pos, facing, i)
                        : ToutatisCartSeats.visualWorldPos(level, pos, facing, i);
                // distToRay gives MAX_VALUE for points behind the eye or more than 8 along the
                // look vector, so those never win. For example, a seat 3 blocks ahead and 0.5
                // off-axis scores 0.5 and is accepted.
                double d = BmInvertedCartSeats.distToRay(p, eye, look, 8.0);
                if (d < bestD) {
                    bestD = d;
                    best = seat;
                }
            }
        }
        return best;
    }

    /** Painted cladding at the hint: the block entity itself, else the cart found from it. */
    public static PaintedCladding findPainted(Level level, BlockPos hint) {
        // A painted block entity at the hint takes precedence over any cart. A cart that is not
        // PaintedCladding yields null.
        if (level.getBlockEntity(hint) instanceof PaintedCladding paint) return paint;
        CoasterSeatBlockEntity seat = findAt(level, hint);
        return seat instanceof PaintedCladding painted ? painted : null;
    }
}
