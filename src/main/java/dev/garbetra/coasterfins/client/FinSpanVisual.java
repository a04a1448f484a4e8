/*
 * Turns a SpanController's span segments into evenly spaced samples on coaster path graph edges
 * and draws a scaled white concrete block at each, rotated by the track basis there, with its
 * height following the controller's raise animation. Samples are cached per controller and rebuilt
 * when the segment list's hash or the graph instance changes. Edges hosted on a sub-level take
 * positions and bases from the client render-space helpers; other edges use the graph manager and
 * track frame directly. spanStartWorld reuses the same samples to give the renderer a world point
 * for its readout.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.SpanController;
import dev.silvergold.simulatedcoasters.client.track.CoasterPathClientRenderSpace;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaternionf;

/**
 * Shared world-space rendering for {@link SpanController}: white concrete blades along the span
 * curve, oriented with the track's banking.
 */
final class FinSpanVisual {
    private static final BlockState BLADE = Blocks.WHITE_CONCRETE.defaultBlockState();

    /** Small footprint so blades inset inside the track gauge; raw blocks are 1m wide, too wide. */
    private static final float LENGTH = 0.88f;
    /**
     * Target arc length between blade samples; the float literal widens to double.
     */
    private static final double SPACING = 1.3f;
    /** Blade thickness and full raised height. */
    private static final float WIDTH = 0.06f;
    private static final float HEIGHT = 0.4f;
    /** Height factor while lowered. */
    private static final float DOWN_SCALE = 0.32f;

    /**
     * One blade position: an edge of the path graph and the parameter t along it.
     */
    private record Sample(CoasterPathEdge edge, double t) {
    }

    /**
     * Holds the segment list's hash, the graph instance the samples were built against, and the
     * samples themselves.
     */
    private static final class Cached {
        int signature;
        CoasterPathGraph graph;
        List<Sample> samples = List.of();
    }

    /**
     * Weak keys let a controller's entry be dropped once nothing else references the controller.
     */
    private static final WeakHashMap<SpanController, Cached> CACHE = new WeakHashMap<>();

    private FinSpanVisual() {
    }

    /** Draws the span's blades in render space (camera origin applied via the pose stack). */
    static void renderWorld(SpanController be, Level level, PoseStack ms,
                            MultiBufferSource buffer, double camX, double camY, double camZ,
                            float partialTick) {
        // An exception from sampling, the raise animation or block rendering ends this
        // controller's drawing for the frame without propagating.
        try {
            List<Sample> samples = samples(be, level);
            if (samples.isEmpty()) {
                return;
            }
            // Advance the lower/raise animation.
            be.tickRaise(level.getGameTime());
            // With DOWN_SCALE 0.32, raise 0 gives a blade 0.4 × 0.32 = 0.128 tall, raise 0.5 gives
            // 0.4 × 0.66 = 0.264, and raise 1 the full 0.4.
            float raise = be.raiseProgress(partialTick);
            // Blade height eases between the lowered and the full raised scale.
            float height = HEIGHT * Mth.lerp(raise, DOWN_SCALE, 1f);
            BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
            for (Sample sample : samples) {
                Vec3 pos = sampleWorld(level, sample.edge(), sample.t(), partialTick);
                Quaternionf rot = bladeRotation(level, sample.edge(), sample.t(), pos, partialTick);
                int light = LevelRenderer.getLightColor(level, BlockPos.containing(pos.x, pos.y, pos.z));
                ms.pushPose();
                ms.translate(pos.x - camX, pos.y - camY, pos.z - camZ);
                ms.mulPose(rot);
                // Scaling and then shifting by -0.5 on x and z centres the unit block on the
                // sample: in the track-rotated frame it spans ±0.03 across and ±0.44 along, and
                // rises from the sample to the current height.
                ms.scale(WIDTH, height, LENGTH);
                ms.translate(-0.5, 0, -0.5);
                blockRenderer.renderSingleBlock(BLADE, ms, buffer, light, OverlayTexture.NO_OVERLAY);
                ms.popPose();
            }
        } catch (Exception ignored) {
            // Rendering errors are swallowed so a bad span never breaks the frame.
        }
    }

    /** The span's start anchor in world space (for the strength readout beside it), or null. */
    static Vec3 spanStartWorld(SpanController be, Level level, float partialTick) {
        List<Sample> samples = samples(be, level);
        if (samples.isEmpty()) {
            return null;
        }
        // The first sample is tLo of the first segment whose edge was found.
        Sample first = samples.get(0);
        return sampleWorld(level, first.edge(), first.t(), partialTick);
    }

    /** World-space path position, sub-level-aware (sub-level edges sample in render space). */
    static Vec3 sampleWorld(Level level, CoasterPathEdge edge, double t, float partialTick) {
        // The graph manager path takes partialTick boxed as a Double.
        return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
                ? CoasterPathClientRenderSpace.sampleEdgePosition(level, edge, t, partialTick)
                : CoasterPathGraphManager.sampleEdgePosition(level, edge, t, Double.valueOf(partialTick));
    }

    /** World-space track basis at a span sample (sub-level-aware). */
    static CoasterPathTrackFrame.TrackBasis trackBasis(Level level, CoasterPathEdge edge,
                                                       double t, Vec3 pos, float partialTick) {
        // Both basis helpers take a hit, so one is assembled from the sampled position, edge and
        // t.
        CoasterPathTrackFrame.GraphHit hit = new CoasterPathTrackFrame.GraphHit(pos, edge, t);
        return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
                ? CoasterPathClientRenderSpace.trackBasisAtHit(level, hit, partialTick)
                : CoasterPathTrackFrame.trackBasisAtHit(level, hit, partialTick);
    }

    private static Quaternionf bladeRotation(Level level, CoasterPathEdge edge, double t,
                                             Vec3 pos, float partialTick) {
        CoasterPathTrackFrame.TrackBasis basis = trackBasis(level, edge, t, pos, partialTick);
        Quaterniond q = CoasterPathTrackFrame.quaternionFromTrackBasis(basis);
        // PoseStack.mulPose takes a float quaternion, so the double components are narrowed.
        return new Quaternionf((float) q.x, (float) q.y, (float) q.z, (float) q.w);
    }

    private static List<Sample> samples(SpanController be, Level level) {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        // With no graph or an empty one, an empty list is returned and nothing is cached.
        if (graph == null || graph.edges().isEmpty()) {
            return List.of();
        }
        // Samples are reused only when the segment list hashes the same and the graph is the
        // identical instance; a replaced graph forces a rebuild even when the segments are
        // unchanged.
        int sig = be.getSpanSegments().hashCode();
        Cached cached = CACHE.get(be);
        if (cached != null && cached.signature == sig && cached.graph == graph) {
            return cached.samples;
        }
        List<Sample> built = build(be, level, graph);
        // An existing Cached entry is updated in place; a new one is made only for a controller
        // seen for the first time.
        if (cached == null) {
            cached = new Cached();
            CACHE.put(be, cached);
        }
        cached.signature = sig;
        cached.graph = graph;
        cached.samples = built;
        return built;
    }

    private static List<Sample> build(SpanController be, Level level, CoasterPathGraph graph) {
        List<Sample> out = new ArrayList<>();
        for (FinSpanSegment segment : be.getSpanSegments()) {
            CoasterPathEdge edge = findEdge(graph, segment);
            // Segments whose endpoints match no current edge contribute no samples.
            if (edge == null) {
                continue;
            }
            double tLo = segment.tLo();
            double tHi = segment.tHi();
            double arc = CoasterPathGraphSpans.arcLengthBetween(level, edge, tLo, tHi, 0);
            // Steps are arc over SPACING, rounded and clamped to 2..64, and the loop makes steps +
            // 1 samples including both ends: an arc of 10 gives round(7.69) = 8 steps and 9
            // blades, an arc of 1 rounds to 1 and is raised to 2, giving 3 blades, and an arc of
            // 100 rounds to 77 and is capped at 64.
            int steps = net.minecraft.util.Mth.clamp((int) Math.round(arc / SPACING), 2, 64);
            for (int i = 0; i <= steps; i++) {
                // t is spaced evenly in parameter, not in arc length, between tLo and tHi.
                double t = net.minecraft.util.Mth.lerp((double) i / steps, tLo, tHi);
                out.add(new Sample(edge, t));
            }
        }
        return out;
    }

    /**
     * A segment matches an edge in either direction; the first matching edge is returned, or null
     * when none matches.
     */
    private static CoasterPathEdge findEdge(CoasterPathGraph graph, FinSpanSegment segment) {
        for (CoasterPathEdge edge : graph.edges()) {
            boolean same = (segment.from().equals(edge.from()) && segment.to().equals(edge.to()))
                    || (segment.from().equals(edge.to()) && segment.to().equals(edge.from()));
            if (same) {
                return edge;
            }
        }
        return null;
    }
}
