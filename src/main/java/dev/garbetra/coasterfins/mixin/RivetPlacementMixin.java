/*
 * Adjusts the rivet placement raycast after findPlacementHit has produced its own hit. A second
 * clip along the entity's view is tested against block outline shapes. If that clip lands on the
 * coasterfins support_block, it replaces the original hit when it is not farther from the eye. For
 * any other block, or when the clip misses, the original result stands.
 */
package dev.garbetra.coasterfins.mixin;

import dev.silvergold.simulatedcoasters.rivet.RivetPlacement;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Lets rivet placement target our support block through an outline clip, but ONLY that block.
@Mixin(value = RivetPlacement.class, remap = false)
public class RivetPlacementMixin {

    @Inject(method = "findPlacementHit", at = @At("RETURN"), cancellable = true)
    private static void coasterfins$hitSupportBlock(final Level level, final Entity entity, final CallbackInfoReturnable<BlockHitResult> cir) {
        final BlockHitResult outline = coasterfins$clipOutline(level, entity);
        if (outline == null || outline.getType() != HitResult.Type.BLOCK) return;
        final ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(outline.getBlockPos()).getBlock());
        // The block is matched by registry namespace and path; any other block returns and keeps
        // the original hit.
        if (id == null || !"coasterfins".equals(id.getNamespace()) || !"support_block".equals(id.getPath())) return;

        final BlockHitResult collider = cir.getReturnValue();
        // A null original hit means the collider pass found nothing, so the outline hit is used
        // directly.
        if (collider == null) {
            cir.setReturnValue(outline);
            return;
        }
        // Aiming at OUR support block: it wins unless the original hit is closer. Compare
        // plain eye→hit distances.
        final Vec3 eye = entity.getEyePosition(1.0F);
        // Squared distances are compared, and the 1.0E-6 slack lets ties go to the support block.
        // For example, an outline hit 2 blocks away (4.0) against a collider hit 3 blocks away
        // (9.0) gives 4.0 <= 9.000001, so the outline wins.
        if (outline.getLocation().distanceToSqr(eye) <= collider.getLocation().distanceToSqr(eye) + 1.0E-6) {
            cir.setReturnValue(outline);
        }
    }

    @Unique
    private static BlockHitResult coasterfins$clipOutline(final Level level, final Entity entity) {
        // Players use their own block interaction range; any other entity uses a fixed 5.0 blocks.
        final double reach = entity instanceof Player player ? player.blockInteractionRange() : 5.0;
        final Vec3 from = entity.getEyePosition(1.0F);
        // The end point is the eye plus the view vector times reach. With reach 4.5, looking
        // straight down, it lies 4.5 blocks below the eye.
        final Vec3 to = from.add(entity.getViewVector(1.0F).scale(reach));
        // Fluid.NONE makes the clip ignore fluids, so it passes through water to the blocks behind
        // it.
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
    }

}
