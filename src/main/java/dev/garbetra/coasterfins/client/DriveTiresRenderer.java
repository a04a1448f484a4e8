/*
 * Draws every registered drive-tire launch in the current client level once per frame, after
 * entities have been rendered. The event handler takes the launch list for the level and skips
 * entries that are removed or have no span. For each remaining launch it asks DriveTiresVisual to
 * draw the tires, then draws a floating two-line status label at the span start. All drawing goes
 * into the client's shared buffer source, which is flushed once at the end, and only if something
 * was queued.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.logic.DriveTiresRegistry;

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

@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class DriveTiresRenderer {
    private DriveTiresRenderer() {
    }

    @SubscribeEvent
    static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; only the after-entities stage continues,
        // so the drawing runs once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) {
            return;
        }

        List<DriveTiresBehaviour> launches = DriveTiresRegistry.snapshot(level);
        if (launches.isEmpty()) {
            return;
        }

        Vec3 cam = event.getCamera().getPosition();
        PoseStack ms = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The label is pushed sideways along this vector, so its offset from the track follows the
        // view direction.
        Vector3f camLeft = event.getCamera().getLeftVector();

        boolean drew = false;
        for (DriveTiresBehaviour launch : launches) {
            // renderWorld repeats this check, but it is needed here too so that drawStatus and the
            // drew flag are skipped for such entries.
            if (launch.isRemoved() || !launch.hasSpan()) {
                continue;
            }
            DriveTiresVisual.renderWorld(launch, level, ms, buffer, cam.x, cam.y, cam.z, partialTick);
            drawStatus(launch, level, ms, buffer, cam.x, cam.y, cam.z, partialTick, mc, camLeft);
            drew = true;
        }
        if (drew) {
            // Flushes the tire blocks and label text queued above in one go.
            buffer.endBatch();
        }

    }

    // Camera-facing status text (phase and RPM) near the start of the span.
    private static void drawStatus(DriveTiresBehaviour launch, Level level, PoseStack ms,
                                   MultiBufferSource buffer, double camX, double camY, double camZ,
                                   float partialTick, Minecraft mc, Vector3f camLeft) {
        Vec3 at = DriveTiresVisual.spanStartWorld(launch, level, partialTick);
        if (at == null) {
            return;
        }

        // The absolute value makes reverse spin count like forward spin. Below 0.05 the phase is
        // stuck (red) whatever the signal. Otherwise a positive signal means driving (yellow) and
        // anything else means idle (green). For example, rpm -12.4 with signal 0 gives idle and
        // "12 RPM".
        float rpm = Math.abs(launch.shaftRpm());
        String key;
        int color;
        if (rpm < 0.05F) {
            key = "phase.coasterfins.drive_tires.stuck";
            color = 0xFFFF6060;
        } else if (launch.getSignal() > 0) {
            key = "phase.coasterfins.drive_tires.driving";
            color = 0xFFFFD040;
        } else {
            key = "phase.coasterfins.drive_tires.idle";
            color = 0xFF80FF80;
        }

        String line1 = Component.translatable(key).getString().toUpperCase();
        String line2 = Math.round(rpm) + " RPM";
        Font font = mc.font;
        // Full block and sky light keep the label readable in the dark.
        int light = LightTexture.pack(15, 15);
        int bg = 0xC0000000;
        // Adds one pixel of gap between the two lines.
        int lineH = font.lineHeight + 1;

        // Offset to the camera's left and above the span start.
        double sx = at.x - camLeft.x() * 0.85 - camX;
        double sy = at.y + 0.55 - camY;
        double sz = at.z - camLeft.z() * 0.85 - camZ;

        ms.pushPose();
        // At this stage the pose stack is centred on the camera, so the offsets were made
        // camera-relative above.
        ms.translate(sx, sy, sz);
        // Applying the camera orientation turns the text plane toward the viewer.
        ms.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // Negative x/y flips the text so it reads upright facing the camera.
        ms.scale(-0.03F, -0.03F, 0.03F);
        Matrix4f matrix = ms.last().pose();
        // Each line is centred by shifting it left by half its width. SEE_THROUGH keeps the text
        // visible through blocks. The RPM line sits lineH below the phase line, in white.
        font.drawInBatch(line1, -font.width(line1) / 2.0F, 0.0F, color, false,
                matrix, buffer, Font.DisplayMode.SEE_THROUGH, bg, light);
        font.drawInBatch(line2, -font.width(line2) / 2.0F, lineH, 0xFFFFFF, false,
                matrix, buffer, Font.DisplayMode.SEE_THROUGH, bg, light);
        ms.popPose();
    }

}
