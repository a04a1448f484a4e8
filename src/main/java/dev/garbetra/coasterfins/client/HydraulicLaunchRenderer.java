/*
 * Draws every registered Hydraulic Launch in the client level once per frame, after entities. The
 * span is drawn through HydraulicLaunchVisual, followed by a camera-facing two-line label.
 * Launches that are removed or have no span are skipped. Both drawings write into the shared
 * buffer source, which is flushed only when at least one launch was drawn. The label shows the
 * translated phase name, or a stuck state, with the strength value under it.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.logic.HydraulicLaunchRegistry;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders every live Hydraulic Launch span in the level through {@link HydraulicLaunchVisual},
 * plus a floating phase/strength label at the side of it, visible through walls.
 */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class HydraulicLaunchRenderer {
    private HydraulicLaunchRenderer() {
    }

    @SubscribeEvent
    static void onRenderLevelStage(final RenderLevelStageEvent event) {
        // The event fires for several stages; handling only AFTER_ENTITIES draws once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        final Level level = mc.level;
        if (level == null) {
            return;
        }
        final List<HydraulicLaunchBehaviour> launches = HydraulicLaunchRegistry.snapshot(level);
        if (launches.isEmpty()) {
            return;
        }
        final Vec3 cam = event.getCamera().getPosition();
        final PoseStack ms = event.getPoseStack();
        final MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        final float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The camera's left vector offsets the label sideways from the span start, whatever
        // direction the viewer faces.
        final Vector3f camLeft = event.getCamera().getLeftVector();

        boolean drew = false;
        for (final HydraulicLaunchBehaviour launch : launches) {
            if (launch.isRemoved() || !launch.hasSpan()) {
                continue;
            }
            HydraulicLaunchVisual.renderWorld(launch, level, ms, buffer, cam.x, cam.y, cam.z, partialTick);
            drawStatus(launch, level, ms, buffer, cam.x, cam.y, cam.z, partialTick, mc, camLeft);
            drew = true;
        }
        // The batch is flushed only when something was queued; frames where every launch was
        // skipped leave the buffer alone.
        if (drew) {
            buffer.endBatch();
        }
    }

    /** Floating phase name (phase color) with the strength setting under it, beside the span start. */
    private static void drawStatus(final HydraulicLaunchBehaviour launch, final Level level, final PoseStack ms,
                                   final MultiBufferSource buffer, final double camX, final double camY, final double camZ,
                                   final float partialTick, final Minecraft mc, final Vector3f camLeft) {
        // No span start position means no label is drawn.
        final Vec3 at = HydraulicLaunchVisual.spanStartWorld(launch, level, partialTick);
        if (at == null) {
            return;
        }
        final SpringLaunchPhase phase = launch.getPhase();
        String line1 = Component.translatable("phase.coasterfins.hydraulic." + phase.key()).getString().toUpperCase();
        // A return speed below 0.0001 is treated as zero, so a RETURNING launch that is not moving
        // is labelled stuck.
        if (phase == SpringLaunchPhase.RETURNING
                && launch.returnSpeed() < 0.0001) {
            // Returning without any speed: show the launch as stuck.
            line1 = Component.translatable("phase.coasterfins.hydraulic.stuck").getString().toUpperCase();
        }
        final String line2 = Component.translatable("coasterfins.hydraulic_launch.strength").getString() + ": "
                + launch.getStrengthValue();
        final Font font = mc.font;
        // Full block and sky light keep the label equally bright in dark places.
        final int light = LightTexture.pack(15, 15);
        // The background is black with alpha 0xC0.
        final int bg = 0xC0000000;
        final float lineH = font.lineHeight + 1.0F;

        // The label is offset 0.85 blocks against the camera's left (to the viewer's right) and
        // 0.55 up, then made camera-relative to match the pose origin.
        final double sx = at.x - camLeft.x() * 0.85D - camX;
        final double sy = at.y + 0.55D - camY;
        final double sz = at.z - camLeft.z() * 0.85D - camZ;
        ms.pushPose();
        ms.translate(sx, sy, sz);
        ms.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // Negative x and y scale flips the text upright and left-to-right after the camera
        // rotation; 0.03 is one font pixel in blocks.
        ms.scale(-0.03F, -0.03F, 0.03F);
        final Matrix4f matrix = ms.last().pose();
        // FIRE, RETURNING and ENGAGE each get their own color; every other phase uses pale yellow.
        final int color = phase == SpringLaunchPhase.FIRE ? 0xFFFFD040
                : phase == SpringLaunchPhase.RETURNING ? 0xFFFFE080
                : phase == SpringLaunchPhase.ENGAGE ? 0xFF80FF80 : 0xFFFFF0A0;
        // Each line is centred by shifting it half its width left; the second line sits one line
        // height plus 1 below.
        font.drawInBatch(line1, -font.width(line1) / 2.0F, 0.0F, color, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, bg, light);
        font.drawInBatch(line2, -font.width(line2) / 2.0F, lineH, 0xFFFFFF, false, matrix, buffer,
                Font.DisplayMode.SEE_THROUGH, bg, light);
        ms.popPose();
    }

}
