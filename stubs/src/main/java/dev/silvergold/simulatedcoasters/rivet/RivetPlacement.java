// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetPlacement (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RivetPlacement {
    private RivetPlacement() {
    }

    /** Attach point inside the host cell, in block units (0.5 = centre). */
    public record Attachment(double lx, double ly, double lz) {
    }

    /** A placement: host cell, face, attach point and y rotation in degrees. */
    public record Resolved(BlockPos host, Direction face, double lx, double ly, double lz, int rotation) {
    }

    /** Rotation normalised to [0, 360). */
    public static int wrapYRotationDegrees(int degrees) {
        return Math.floorMod(degrees, 360);
    }

    /** Where a rivet would go: the block the entity looks at (collision shapes, within reach), or null. */
    public static BlockHitResult findPlacementHit(Level level, Entity entity) {
        double reach = entity instanceof Player player ? player.blockInteractionRange() : 5.0;
        Vec3 from = entity.getEyePosition(1.0F);
        BlockHitResult hit = level.clip(new ClipContext(from, from.add(entity.getViewVector(1.0F).scale(reach)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        return hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** The placement for a hit: host cell, face, the hit point inside the cell. */
    public static Resolved resolve(BlockHitResult hit, int rotation) {
        Vec3 l = hit.getLocation();
        BlockPos c = hit.getBlockPos();
        return new Resolved(c, hit.getDirection(), l.x - c.getX(), l.y - c.getY(), l.z - c.getZ(), rotation);
    }
}
