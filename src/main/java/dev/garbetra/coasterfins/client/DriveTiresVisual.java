/*
 * Draws a drive span's tire assembly as small block models. renderWorld resolves the span path
 * pinned to the controller and samples evenly spaced stations along its arc length. At each
 * station it builds a track basis and draws two housings, two spinning tires and two hubs, one set
 * per side, with occasional smoke. Positions and bases come from the client render space when an
 * edge is hosted on a sub-level, and from the graph manager otherwise. spanStartWorld uses the
 * same path lookup, so the status label anchors at arc 0 of the path the tires use.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.silvergold.simulatedcoasters.client.track.CoasterPathClientRenderSpace;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaternionf;

final class DriveTiresVisual {
    private static final BlockState TIRE = Blocks.BLACK_CONCRETE.defaultBlockState();
    private static final BlockState HUB = Blocks.POLISHED_ANDESITE.defaultBlockState();
    // Mounting housing around each tire.
    private static final BlockState HOUSING = Blocks.YELLOW_CONCRETE.defaultBlockState();
    /**
     * Target arc distance, in blocks, between tire stations.
     */
    private static final double SPACING = 1.05;

    // Sideways offset of each tire from the rail centre.
    private static final float SIDE = 0.52F;

    // Sideways offset of each housing from the rail centre.
    private static final float HOUSE_SIDE = 0.68F;

    private DriveTiresVisual() {
    }

    static void renderWorld(DriveTiresBehaviour launch, Level level, PoseStack ms,
                            MultiBufferSource buffer, double camX, double camY, double camZ,
                            float partialTick) {
        // Any exception stops drawing this launch for the current frame. Geometry already queued
        // stays in the buffer.
        try {
            if (launch.isRemoved() || !launch.hasSpan()) {
                return;
            }

            BlockPos controller = launch.controllerPos();
            // Skips drawing only when a controller is known and its chunk is not loaded; a null
            // controller is passed on to the path lookup.
            if (controller != null && !level.hasChunkAt(controller)) {
                return;
            }

            CoasterPathGraphSpans.SpanPath path = FinSpanSelection.spanPathPinnedTo(level, launch.getSpanSegments(),
                    controller, partialTick);
            // Spans shorter than half a block are not drawn.
            if (path == null || path.totalLength() < 0.5) {
                return;
            }

            double length = path.totalLength();
            // For example, a length of 10.3 gives round(9.81) = 10 steps, and the inclusive loop
            // draws 11 stations. The clamp keeps between 3 and 49 stations.
            int steps = Mth.clamp((int) Math.round(length / SPACING), 2, 48);
            BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
            float angle = launch.tireAngle(partialTick);
            boolean driving = launch.isDriving();
            boolean particles = launch.areParticlesEnabled();

            // Where the track frame points against the span direction, the spin is
            // mirrored so all tires turn the same way along the span.
            Vec3 startPos = sampleArc(level, path, 0.0, partialTick);
            Vec3 endPos = sampleArc(level, path, length, partialTick);
            // Falls back to zero when either end cannot be sampled, which turns off the mirroring
            // test below.
            Vec3 towardEnd = (startPos != null && endPos != null) ? endPos.subtract(startPos) : Vec3.ZERO;

            for (int i = 0; i <= steps; i++) {
                double arc = length * i / steps;
                Vec3 pos = sampleArc(level, path, arc, partialTick);
                // Only the x component is checked for a non-finite value.
                if (pos == null || !Double.isFinite(pos.x)) {
                    continue;
                }

                CoasterPathTrackFrame.TrackBasis basis = basisAt(level, path, arc, pos, partialTick);
                if (basis == null) {
                    continue;
                }

                Quaternionf rot = quat(basis);
                int light = lit(level, pos);

                float spin = -angle;
                // The 1.0E-8 threshold skips the test when both ends sample to the same point.
                if (towardEnd.lengthSqr() > 1.0E-8 && basis.forward().dot(towardEnd) < 0.0) {
                    spin = -spin;
                }

                // Two mounting housings (one per side) with a tire inside each.
                for (int side : new int[]{-1, 1}) {
                    Vec3 house = pos.add(basis.right().scale(HOUSE_SIDE * side))
                            .add(basis.up().scale(0.02));
                    drawBlock(ms, buffer, blocks, HOUSING, house,
                            camX, camY, camZ, rot, light, 0.22F, 0.18F, 0.28F, 0.0F);

                    Vec3 tire = pos.add(basis.right().scale(SIDE * side))
                            .add(basis.up().scale(0.08));
                    drawTire(ms, buffer, blocks, tire, camX, camY, camZ, rot, light, spin);
                    // The hub is a 0.14 cube drawn at the tire's point.
                    drawBlock(ms, buffer, blocks, HUB, tire, camX, camY, camZ, rot, light, 0.14F, 0.14F, 0.14F, 0.0F);

                    // About one chance in 18 per tire per frame, and only while driving with
                    // particles on.
                    if (particles && driving && level.getRandom().nextInt(18) == 0) {
                        level.addParticle(ParticleTypes.SMOKE, tire.x, tire.y, tire.z, 0.0, 0.01, 0.0);
                    }
                }
            }
        } catch (Exception ignored) {
            // Rendering failures are ignored for this frame.
        }
    }

    // World position of the span start (arc 0), used to anchor the status text.
    static Vec3 spanStartWorld(DriveTiresBehaviour launch, Level level, float partialTick) {
        // Unlike renderWorld, this does not check removal or whether the controller's chunk is
        // loaded.
        CoasterPathGraphSpans.SpanPath path = FinSpanSelection.spanPathPinnedTo(level, launch.getSpanSegments(),
                launch.controllerPos(), partialTick);
        if (path == null || path.totalLength() < 0.5) {
            return null;
        }
        return sampleArc(level, path, 0.0, partialTick);
    }

    private static void drawTire(PoseStack ms, MultiBufferSource buffer, BlockRenderDispatcher blocks,
                                 Vec3 pos, double camX, double camY, double camZ, Quaternionf rot,
                                 int light, float angle) {
        ms.pushPose();
        ms.translate(pos.x - camX, pos.y - camY, pos.z - camZ);
        ms.mulPose(rot);

        // Makes the tire a thin disc: 0.12 along its axle x and 0.38 across y and z.
        ms.scale(0.12F, 0.38F, 0.38F);
        ms.translate(-0.5F, -0.5F, -0.5F);

        // Together with the translate above, this cancels out, so the net effect is to centre the
        // unit block on the origin and spin it about x through its middle. Because y and z share
        // one scale, the spin stays rigid. Unlike drawBlock, the tire is centred on its point
        // rather than resting on it.
        ms.translate(0.5F, 0.5F, 0.5F);
        ms.mulPose(Axis.XP.rotationDegrees(angle));
        ms.translate(-0.5F, -0.5F, -0.5F);

        blocks.renderSingleBlock(TIRE, ms, buffer, light, OverlayTexture.NO_OVERLAY);
        ms.popPose();
    }

    private static void drawBlock(PoseStack ms, MultiBufferSource buffer, BlockRenderDispatcher blocks,
                                  BlockState state, Vec3 pos, double camX, double camY, double camZ,
                                  Quaternionf rot, int light, float sx, float sy, float sz, float upLift) {
        ms.pushPose();
        ms.translate(pos.x - camX, pos.y - camY, pos.z - camZ);
        ms.mulPose(rot);

        // Raise by upLift, scale, then centre the block on x/z with its base at the origin.
        ms.translate(0.0, upLift, 0.0);

        ms.scale(sx, sy, sz);

        // Centres x and z but leaves y at 0, so the scaled block stands on the point.
        ms.translate(-0.5, 0.0, -0.5);

        blocks.renderSingleBlock(state, ms, buffer, light, OverlayTexture.NO_OVERLAY);
        ms.popPose();
    }

    private static int lit(Level level, Vec3 pos) {
        int packed = LevelRenderer.getLightColor(level, BlockPos.containing(pos.x, pos.y, pos.z));
        // Both block light and sky light are raised to at least 7, so the parts never render
        // darker than that. For example, block 2 and sky 0 become 7 and 7.
        int block = Math.max(7, LightTexture.block(packed));
        int sky = Math.max(7, LightTexture.sky(packed));
        return LightTexture.pack(block, sky);
    }

    private static Vec3 sampleArc(Level level, CoasterPathGraphSpans.SpanPath path, double arc, float partialTick) {
        CoasterPathTrackFrame.GraphHit hit = CoasterPathGraphSpans.sampleGraphHitAtArcLength(level, path, arc,
                partialTick);
        if (hit == null) {
            // If the arc does not resolve to a graph edge, the position is taken straight from the
            // path by arc length.
            return CoasterPathGraphSpans.samplePositionAtArcLength(level, path, arc, partialTick);
        }
        return sampleWorld(level, hit.edge(), hit.t(), partialTick);
    }

    private static CoasterPathTrackFrame.TrackBasis basisAt(Level level, CoasterPathGraphSpans.SpanPath path,
                                                            double arc, Vec3 pos, float partialTick) {
        CoasterPathTrackFrame.GraphHit hit = CoasterPathGraphSpans.sampleGraphHitAtArcLength(level, path, arc,
                partialTick);
        if (hit == null) {
            // The fallback pairs the sampled position with the first segment's edge at its
            // starting parameter, so the orientation comes from the span start.
            CoasterPathGraphSpans.PathSegment first = path.segments().get(0);
            hit = new CoasterPathTrackFrame.GraphHit(pos, first.edge(), first.tStart());
        }
        return trackBasis(level, hit.edge(), hit.t(), pos, partialTick);
    }

    private static Vec3 sampleWorld(Level level, CoasterPathEdge edge, double t, float partialTick) {
        // Sub-level edges are sampled through the client render space; other edges go through the
        // graph manager, with partialTick boxed as a Double.
        return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
                ? CoasterPathClientRenderSpace.sampleEdgePosition(level, edge, t, partialTick)
                : CoasterPathGraphManager.sampleEdgePosition(level, edge, t, Double.valueOf(partialTick));
    }

    private static CoasterPathTrackFrame.TrackBasis trackBasis(Level level, CoasterPathEdge edge, double t, Vec3 pos,
                                                               float partialTick) {
        CoasterPathTrackFrame.GraphHit hit = new CoasterPathTrackFrame.GraphHit(pos, edge, t);
        return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
                ? CoasterPathClientRenderSpace.trackBasisAtHit(level, hit, partialTick)
                : CoasterPathTrackFrame.trackBasisAtHit(level, hit, partialTick);
    }

    private static Quaternionf quat(CoasterPathTrackFrame.TrackBasis basis) {
        Quaterniond q = CoasterPathTrackFrame.quaternionFromTrackBasis(basis);
        // Narrows the double quaternion to float for PoseStack.mulPose.
        return new Quaternionf((float) q.x, (float) q.y, (float) q.z, (float) q.w);
    }
}
