/*
 * Renders sensor plates along coaster track after entities are drawn each frame. For each enabled
 * sensor with a trigger, the plate model is placed either at a single point on one edge or at
 * evenly spaced points across every segment of its span. Each plate takes its position and
 * orientation from the track basis at that point. Edges are found in the path graph by their
 * endpoint positions in either direction, and trigger parameters are flipped when the graph stores
 * an edge the other way round.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;
import dev.garbetra.coasterfins.logic.CoasterSensorRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaterniond;
import org.joml.Quaternionf;

@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class SensorPlateRenderer {
    /**
     * Loaded as a standalone model rather than through a block state.
     */
    public static final ModelResourceLocation PLATE_MODEL =
            ModelResourceLocation.standalone(CoasterFins.id("block/coaster_sensor_plate"));

    /**
     * Scale factors in blocks for the unit plate model: width, thickness and length along the
     * track.
     */
    private static final float WIDTH = 0.55f;
    private static final float HEIGHT = 0.10f;
    private static final float LENGTH = 0.45f;
    /**
     * Target arc-length distance, in blocks, between neighbouring plates in a span.
     */
    private static final double SPAN_SPACING = 0.7;

    private SensorPlateRenderer() {
    }

    @SubscribeEvent
    static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The handler fires for every stage; drawing happens only once per frame, at
        // AFTER_ENTITIES.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) {
            return;
        }
        List<CoasterSensorBlockEntity> sensors = CoasterSensorRegistry.snapshot(level);
        if (sensors.isEmpty()) {
            return;
        }
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        if (graph == null || graph.edges().isEmpty()) {
            return;
        }

        Vec3 cam = event.getCamera().getPosition();
        PoseStack ms = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        // The partial tick is passed to the track sampling so plates follow track that moves
        // between ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        BakedModel plate = mc.getModelManager().getModel(PLATE_MODEL);

        boolean drew = false;
        for (CoasterSensorBlockEntity sensor : sensors) {
            if (sensor.isRemoved() || !sensor.hasTrigger() || !sensor.arePlatesEnabled()) {
                continue;
            }
            try {
                // A span takes priority; a single point is drawn only when the sensor has no span.
                if (sensor.hasSpan()) {
                    drew |= drawSpan(mc, level, graph, sensor, plate, ms, buffer, cam, partial);
                } else if (sensor.hasPoint()) {
                    CoasterPathEdge edge = findEdge(graph, sensor.triggerFrom(), sensor.triggerTo());
                    if (edge == null) {
                        continue;
                    }
                    // The point's t is measured from triggerFrom, so if the graph stores the edge
                    // in the other direction it is flipped, e.g. 0.3 becomes 0.7.
                    boolean forward = edge.from().equals(sensor.triggerFrom());
                    double t = forward ? sensor.triggerT() : 1.0 - sensor.triggerT();
                    drew |= drawPlate(mc, level, edge, t, plate, ms, buffer, cam, partial);
                }
            } catch (Exception ignored) {
                // Skip this sensor if its plates fail to render.
            }
        }
        // The buffered plates are flushed only if at least one was queued this frame.
        if (drew) {
            buffer.endBatch();
        }
    }

    private static boolean drawSpan(Minecraft mc, Level level, CoasterPathGraph graph,
                                    CoasterSensorBlockEntity sensor, BakedModel plate,
                                    PoseStack ms, MultiBufferSource.BufferSource buffer,
                                    Vec3 cam, float partial) {
        boolean drew = false;
        for (FinSpanSegment seg : sensor.getSpan()) {
            CoasterPathEdge edge = findEdge(graph, seg.from(), seg.to());
            if (edge == null) {
                continue;
            }
            // A segment whose endpoints match the edge reversed has its bounds mirrored: tLo 0.2
            // and tHi 0.5 become 0.5 and 0.8 along the stored edge.
            boolean reverse = edge.from().equals(seg.to()) && edge.to().equals(seg.from());
            double a = reverse ? 1.0 - seg.tHi() : seg.tLo();
            double b = reverse ? 1.0 - seg.tLo() : seg.tHi();
            // Ordered so the interpolation always runs from the lower t to the higher t.
            double t0 = Math.min(a, b);
            double t1 = Math.max(a, b);
            double arc = CoasterPathGraphSpans.arcLengthBetween(level, edge, t0, t1, 0.0);
            // The step count is the arc length over 0.7 blocks, clamped to 2 through 64. The loop
            // includes both ends, so it draws steps + 1 plates: an arc of 3.5 gives 5 steps and 6
            // plates, and an arc of 0.2 still gives 2 steps and 3 plates.
            int steps = Mth.clamp((int) Math.round(arc / SPAN_SPACING), 2, 64);
            for (int i = 0; i <= steps; i++) {
                double t = Mth.lerp((double) i / steps, t0, t1);
                drew |= drawPlate(mc, level, edge, t, plate, ms, buffer, cam, partial);
            }
        }
        return drew;
    }

    private static boolean drawPlate(Minecraft mc, Level level, CoasterPathEdge edge, double t,
                                     BakedModel plate, PoseStack ms,
                                     MultiBufferSource.BufferSource buffer, Vec3 cam, float partial) {
        Vec3 p = FinSpanVisual.sampleWorld(level, edge, t, partial);
        CoasterPathTrackFrame.TrackBasis basis = FinSpanVisual.trackBasis(level, edge, t, p, partial);
        Quaterniond q = CoasterPathTrackFrame.quaternionFromTrackBasis(basis);
        Quaternionf rot = new Quaternionf((float) q.x, (float) q.y, (float) q.z, (float) q.w);
        // Lighting comes from the block that contains the sample point.
        int light = LevelRenderer.getLightColor(level, BlockPos.containing(p.x, p.y, p.z));

        ms.pushPose();
        // The translation is relative to the camera because the pose stack for this stage is
        // camera-relative.
        ms.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
        ms.mulPose(rot);
        // Scaling first and then shifting by -0.5 in x and z centres the model's footprint on the
        // track point, with its base sitting at the point.
        ms.scale(WIDTH, HEIGHT, LENGTH);
        ms.translate(-0.5, 0.0, -0.5);
        VertexConsumer vc = buffer.getBuffer(RenderType.cutout());
        mc.getBlockRenderer().getModelRenderer().renderModel(
                ms.last(), vc, null, plate, 1f, 1f, 1f, light, OverlayTexture.NO_OVERLAY);
        ms.popPose();
        // Returns true for every plate queued; failures are handled by the caller's catch.
        return true;
    }

    private static CoasterPathEdge findEdge(CoasterPathGraph graph, BlockPos from, BlockPos to) {
        // Linear scan over all edges; the first edge joining the two positions in either direction
        // is returned, or null if none does.
        for (CoasterPathEdge e : graph.edges()) {
            if ((e.from().equals(from) && e.to().equals(to))
                    || (e.from().equals(to) && e.to().equals(from))) {
                return e;
            }
        }
        return null;
    }
}
