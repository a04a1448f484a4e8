/*
 * On the after-entities stage, collects the current level's span controllers from the fin and
 * anchor registries, skips any that are removed or have no span, and passes the rest to
 * FinSpanVisual.renderWorld to draw their blades. Anchor-span controllers also get a two-line
 * billboard readout of mode and strength beside their first blade sample. All geometry and text go
 * into the client's shared buffer source, which is flushed once after the loop, and only if some
 * controller reached the render call.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.logic.AnchorSpanRegistry;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.FinSpanRegistry;
import dev.garbetra.coasterfins.logic.SpanController;

import java.util.ArrayList;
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

/** Renders all loaded {@link SpanController}s (fin spans and anchor spans) as blades along their span,
 * plus a labelled strength readout beside the start of each anchor span. */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class FinSpanRenderer {

    private FinSpanRenderer() {}

    @SubscribeEvent
    static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) {
            return;
        }
        // Both controller families render their blades; anchor spans also get the strength readout.
        List<SpanController> controllers = new ArrayList<>(FinSpanRegistry.snapshot(level));
        // Copying the fin snapshot into a fresh list lets the anchor snapshot be appended without
        // altering the list either registry returned.
        controllers.addAll(AnchorSpanRegistry.snapshot(level));
        if (controllers.isEmpty()) {
            return;
        }
        Vec3 cam = event.getCamera().getPosition();
        PoseStack ms = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The camera's left vector pushes the readout sideways, so it sits beside the blades
        // rather than on them.
        Vector3f camLeft = event.getCamera().getLeftVector();
        boolean drewAny = false;
        for (SpanController controller : controllers) {
            if (controller.isRemoved() || !controller.hasSpan()) {
                continue;
            }
            FinSpanVisual.renderWorld(controller, level, ms, buffer,
                    cam.x, cam.y, cam.z, partialTick);
            drewAny = true;
            if (controller instanceof AnchorSpanBehaviour) {
                drawStrengthBox(controller, level, ms, buffer, cam.x, cam.y, cam.z, partialTick, mc, camLeft);
            }
        }
        // Flushing is skipped when every controller was filtered out, since nothing was queued
        // into the buffer.
        if (drewAny) {
            buffer.endBatch();
        }
    }

    /**
     * Line one is the translated mode name, line two a translated label plus
     * controller.getStrengthValue(); BRAKE picks the speed label, every other mode the strength
     * label. Nothing is drawn when the span has no resolvable sample.
     */
    private static void drawStrengthBox(SpanController controller, Level level, PoseStack ms,
                                        MultiBufferSource buffer, double camX, double camY, double camZ,
                                        float partialTick, Minecraft mc, Vector3f camLeft) {
        Vec3 at = FinSpanVisual.spanStartWorld(controller, level, partialTick);
        if (at == null) {
            return;
        }
        FinMode mode = controller.getMode();
        // Mode name up to its first space.
        String modeName = Component.translatable("mode.coasterfins." + mode.key()).getString();
        int cut = modeName.indexOf(' ');
        // A name such as "Foo Bar" becomes "Foo", while a name with no space (cut -1) or a leading
        // space (cut 0) stays whole.
        if (cut > 0) {
            modeName = modeName.substring(0, cut);
        }
        String label = Component.translatable(mode == FinMode.BRAKE
                ? "coasterfins.speed.label" : "coasterfins.strength.label").getString();

        String line1 = modeName.toUpperCase();
        String line2 = label + ": " + controller.getStrengthValue();

        Font font = mc.font;
        // Always draw through walls at full brightness so the label stays readable.
        int light = LightTexture.pack(15, 15);
        int bg = 0xC0000000;
        float lineH = font.lineHeight + 1f;

        // The readout is offset 0.85 blocks along the camera's left vector on x and z only and 0.5
        // blocks up, then made camera-relative because the pose stack has the camera at its
        // origin.
        double sx = at.x - camLeft.x() * 0.85 - camX;
        double sy = at.y + 0.5 - camY;
        double sz = at.z - camLeft.z() * 0.85 - camZ;

        ms.pushPose();
        ms.translate(sx, sy, sz);
        // Screen-facing billboard.
        ms.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // Negative x and y flip the font's screen-style axes so text reads upright and left to
        // right; each font pixel becomes 0.03 blocks.
        float s = -0.03f;
        ms.scale(s, s, 0.03f);

        Matrix4f matrix = ms.last().pose();
        // Each line is centred by shifting it left by half its pixel width; the second line sits
        // lineHeight + 1 pixels lower.
        font.drawInBatch(line1, -font.width(line1) / 2f, 0, 0xFFF0A0, false, matrix, buffer,
                Font.DisplayMode.SEE_THROUGH, bg, light);
        font.drawInBatch(line2, -font.width(line2) / 2f, lineH, 0xFFFFFF, false, matrix, buffer,
                Font.DisplayMode.SEE_THROUGH, bg, light);
        ms.popPose();
    }
}
