/*
 * Stops a sub-level's single block from being drawn while its block entity counts as a bare
 * support rivet. A shadowed field exposes the target's block entity to the injected method. A head
 * injection on renderSingleBlock then cancels the whole draw for that case, and every other block
 * renders as before.
 */
package dev.garbetra.coasterfins.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.garbetra.coasterfins.logic.SupportRivets;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaSingleSubLevelRenderData;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips rendering the single block while it is a bare support rivet. */
@Mixin(VanillaSingleSubLevelRenderData.class)
public class VanillaSingleSubLevelRenderDataMixin {

    /**
     * Mirrors the target class's own field, so the check reads the block entity the renderer is
     * about to draw.
     */
    @Shadow
    private BlockEntity singleBlockEntity;

    @Inject(method = "renderSingleBlock", at = @At("HEAD"), cancellable = true, remap = false)
    private void coasterfins$hideBareSupport(
            final RenderType type,
            final VertexConsumer consumer,
            final Matrix4f pose, final double camX, final double camY, final double camZ,
            final CallbackInfo ci) {
        // Applies for every render type passed in, so the block is hidden from all of them, not
        // just one layer.
        if (SupportRivets.is(this.singleBlockEntity)) {
            ci.cancel();
        }
    }
}
