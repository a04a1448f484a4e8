/*
 * Draws every Flywheel Launch tracked for the client level once per frame, during the
 * after-entities render stage. The renderer takes a snapshot from the registry and skips launches
 * that are removed or lack a span. For each remaining launch it draws the world visual, then a
 * two-line status label placed beside the span start. All drawing goes into the shared buffer
 * source, which is flushed once at the end.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.logic.FlywheelLaunchRegistry;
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
 * Renders every tracked Flywheel Launch after entities: the world visual via
 * {@link FlywheelLaunchVisual#renderWorld} plus a small status text overlay.
 */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class FlywheelLaunchRenderer {
    private FlywheelLaunchRenderer() { }

    @SubscribeEvent
    static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per render stage, so without this check everything would be drawn
        // several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return;
        List<FlywheelLaunchBehaviour> launches = FlywheelLaunchRegistry.snapshot(level);
        if (launches.isEmpty()) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack ms = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vector3f camLeft = event.getCamera().getLeftVector();
        boolean drew = false;
        for (FlywheelLaunchBehaviour launch : launches) {
            // Removed launches or launches without a span have nothing to anchor the visual or
            // label to.
            if (launch.isRemoved() || !launch.hasSpan()) continue;
            FlywheelLaunchVisual.renderWorld(launch, level, ms, buffer, cam.x, cam.y, cam.z, partialTick);
            drawStatus(launch, level, ms, buffer, cam.x, cam.y, cam.z, partialTick, mc, camLeft);
            drew = true;
        }
        // A single flush after the loop submits the visuals and text of all launches together, and
        // the flush is skipped when nothing was added.
        if (drew) buffer.endBatch();
    }

    /** Small always-visible phase text, billboarded toward the camera beside the span start. */
    private static void drawStatus(FlywheelLaunchBehaviour launch, Level level, PoseStack ms,
                                   MultiBufferSource buffer, double camX, double camY, double camZ,
                                   float partialTick, Minecraft mc, Vector3f camLeft) {
        Vec3 at = FlywheelLaunchVisual.spanStartWorld(launch, level, partialTick);
        // No label is drawn when the visual cannot place the span start in the world.
        if (at == null) return;

        SpringLaunchPhase phase = launch.getPhase();
        // The default first line is the phase's own translated name, upper-cased, and the checks
        // below may replace it.
        String line1 = Component.translatable("phase.coasterfins.flywheel." + phase.key()).getString().toUpperCase();
        float stored = launch.stored(partialTick);
        // A returning launch whose return speed is effectively zero is labelled stuck rather than
        // returning.
        if (phase == SpringLaunchPhase.RETURNING && launch.returnSpeed() < 0.0001) {
            line1 = Component.translatable("phase.coasterfins.flywheel.stuck").getString().toUpperCase();
        } else if (phase == SpringLaunchPhase.READY && stored < 0.15f && Math.abs(launch.shaftRpm()) < 0.05f) {
            line1 = Component.translatable("phase.coasterfins.flywheel.stuck").getString().toUpperCase();
        } else if (phase == SpringLaunchPhase.READY && stored < 0.95f) {
            line1 = Component.translatable("phase.coasterfins.flywheel.charging").getString().toUpperCase();
        }
        // Stored is a fraction, so 0.734 becomes "73%", followed by the strength setting.
        String line2 = Math.round(stored * 100) + "%  "
                + Component.translatable("coasterfins.flywheel_launch.strength").getString() + ": "
                + launch.getStrengthValue();

        Font font = mc.font;
        // Full block and sky light keep the text at full brightness regardless of the surrounding
        // light.
        int light = LightTexture.pack(15, 15);
        int bg = 0xC0000000;
        float lineH = font.lineHeight + 1;
        // Offset the text to the camera's left of the span start and slightly above it.
        double sx = at.x - camLeft.x() * 0.85 - camX;
        double sy = at.y + 0.55 - camY;
        double sz = at.z - camLeft.z() * 0.85 - camZ;
        ms.pushPose();
        ms.translate(sx, sy, sz);
        // Rotating by the camera orientation billboards the text so it faces the viewer.
        ms.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // Negative X and Y flip font space, where Y grows downward, into world space, and 0.03
        // shrinks font pixels to a small world size.
        ms.scale(-0.03f, -0.03f, 0.03f);
        Matrix4f matrix = ms.last().pose();
        // Text color tinted by phase.
        int color = phase == SpringLaunchPhase.FIRE ? 0xFFFF8C40
                : phase == SpringLaunchPhase.RETURNING ? 0xFFFFA060
                : phase == SpringLaunchPhase.ENGAGE ? 0xFF80FF80
                : 0xFFFFC080;
        // Subtracting half the text width centres each line on the anchor; SEE_THROUGH keeps the
        // text visible through blocks.
        font.drawInBatch(line1, -font.width(line1) / 2f, 0, color, false, matrix, buffer,
                Font.DisplayMode.SEE_THROUGH, bg, light);
        font.drawInBatch(line2, -font.width(line2) / 2f, lineH, 0xFFFFFF, false, matrix, buffer,
                Font.DisplayMode.SEE_THROUGH, bg, light);
        ms.popPose();
    }
}
