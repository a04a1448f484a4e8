/*
 * Draws a client-side hydraulic launcher along a coaster track span: a moving plate carriage, a
 * cable from the plate to the far end, two side rams whose rods shorten as the plate advances, a
 * far pulley housing, and particles that depend on the launch phase. renderWorld finds the span
 * path pinned to the controller, samples world positions by arc length, builds a track basis at
 * each sample and hands every part to drawBlock, which scales and orients one block model relative
 * to the camera. Positions come from graph hits when one is found and from plain span sampling
 * otherwise. Edges hosted on a sub-level go through the client render-space samplers. Any
 * exception while drawing is swallowed, which ends drawing for that frame.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;
import dev.silvergold.simulatedcoasters.client.track.CoasterPathClientRenderSpace;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame.TrackBasis;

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

final class HydraulicLaunchVisual {
    /**
     * Each part is a plain block model that drawBlock scales and rotates; the cable and the ram
     * rods share the iron block state.
     */
    private static final BlockState PLATE = Blocks.YELLOW_CONCRETE.defaultBlockState();
    private static final BlockState CATCH = Blocks.BLACK_CONCRETE.defaultBlockState();
    private static final BlockState CABLE = Blocks.IRON_BLOCK.defaultBlockState();
    private static final BlockState RAM = Blocks.COPPER_BLOCK.defaultBlockState();
    private static final BlockState ROD = Blocks.IRON_BLOCK.defaultBlockState();
    private static final BlockState PULLEY = Blocks.YELLOW_TERRACOTTA.defaultBlockState();
    /**
     * World-Y lift added to each cable piece's midpoint so the cable sits just above the rail.
     */
    private static final float CABLE_LIFT = 0.05F;

    private HydraulicLaunchVisual() {}

    static void renderWorld(
            HydraulicLaunchBehaviour launch,
            Level level,
            PoseStack ms,
            MultiBufferSource buffer,
            double camX,
            double camY,
            double camZ,
            float partialTick
    ) {
        try {
            // Every guard below returns silently, so a launcher without a usable span simply draws
            // nothing.
            if (launch.isRemoved() || !launch.hasSpan()) {
                return;
            }
            BlockPos controller = launch.controllerPos();
            // A null controller skips this loaded-chunk check and still renders.
            if (controller != null && !level.hasChunkAt(controller)) {
                return;
            }
            CoasterPathGraphSpans.SpanPath path = FinSpanSelection.spanPathPinnedTo(
                    level,
                    launch.getSpanSegments(),
                    controller,
                    0.0F
            );
            // Spans shorter than half a block are not drawn.
            if (path == null || path.totalLength() < 0.5) {
                return;
            }

            // The clamped plate fraction maps linearly onto arc length; for example, s = 0.25 on
            // an 8-block span puts the plate at arc 2.0.
            float s = Mth.clamp(launch.plateS(partialTick), 0.0F, 1.0F);
            double length = path.totalLength();
            Vec3 startPos = sampleArc(level, path, 0.0, partialTick);
            Vec3 endPos = sampleArc(level, path, length, partialTick);
            if (startPos == null || endPos == null || !Double.isFinite(startPos.x) || !Double.isFinite(endPos.x)) {
                return;
            }
            double startArc = 0.0;
            double endArc = length;
            double plateArc = s * length;

            Vec3 platePos = sampleArc(level, path, plateArc, partialTick);
            if (platePos == null || !Double.isFinite(platePos.x)) {
                return;
            }
            // Track bases at the plate, the span start and the span end.
            TrackBasis plateBasis = basisAt(level, path, plateArc, platePos, partialTick);
            TrackBasis startBasis = basisAt(level, path, startArc, startPos, partialTick);
            TrackBasis endBasis = basisAt(level, path, endArc, endPos, partialTick);
            // endBasis may be null here; only the pulley housing needs it, and that block is
            // guarded separately.
            if (plateBasis == null || startBasis == null) {
                return;
            }

            // Travel direction from sampled motion, not the basis forward; orient by
            // motion while roll still comes from the basis up/right.
            Vec3 along = endPos.subtract(startPos);
            // The straight start-to-end vector is the fallback whenever the local travel samples
            // degenerate.
            Vec3 plateAlong = travelAlong(level, path, plateArc, length, partialTick, along);
            Vec3 startAlong = travelAlong(level, path, startArc, length, partialTick, along);
            boolean plateBack = facesBackward(plateBasis, plateAlong);
            boolean startBack = facesBackward(startBasis, startAlong);

            BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();

            // ==== moving plate carriage ====
            Quaternionf plateRot = quatFacing(plateBasis, plateBack);
            int plateLight = lit(level, platePos);
            // The plate's forward is flipped together with its rotation, so the catch offset below
            // stays behind the plate's visible facing.
            Vec3 plateFwd = plateBack ? plateBasis.forward().scale(-1.0) : plateBasis.forward();
            // Scales are width, height and length in blocks, and the last argument lifts the block
            // along the local up axis.
            drawBlock(ms, buffer, blocks, PLATE, platePos, camX, camY, camZ, plateRot, plateLight,
                    0.88F, 0.14F, 0.95F, 0.05F);
            // catch block behind the plate
            Vec3 catchPos = platePos.add(plateFwd.scale(-0.42)).add(plateBasis.up().scale(0.12));
            drawBlock(ms, buffer, blocks, CATCH, catchPos, camX, camY, camZ, plateRot,
                    plateLight, 0.42F, 0.22F, 0.16F, 0.0F);
            // small dog on top of the plate
            Vec3 dogPos = platePos.add(plateBasis.up().scale(0.2));
            drawBlock(ms, buffer, blocks, CATCH, dogPos, camX, camY, camZ, plateRot,
                    plateLight, 0.18F, 0.16F, 0.28F, 0.0F);

            // ==== cable + actuators ====
            drawCable(ms, buffer, blocks, level, path, Math.min(plateArc, endArc),
                    Math.max(plateArc, endArc), partialTick, camX, camY, camZ);
            // The rams sit at the span start and take s, so their rod length tracks the plate's
            // progress.
            drawRams(ms, buffer, blocks, startPos, startBasis, startBack, s, camX, camY, camZ,
                    lit(level, startPos));

            // far pulley housing
            if (endBasis != null) {
                Vec3 endAlong = travelAlong(level, path, endArc, length, partialTick, along);
                Quaternionf endRot = quatFacing(endBasis, facesBackward(endBasis, endAlong));
                drawBlock(ms, buffer, blocks, PULLEY, endPos.add(endBasis.up().scale(0.06)),
                        camX, camY, camZ, endRot, lit(level, endPos), 0.22F, 0.22F, 0.22F, 0.0F);
            }

            // sparks while firing, puffs while returning
            if (launch.areParticlesEnabled()) {
                // A one-in-two roll per rendered frame thins the sparks; their horizontal velocity
                // is 0.08 times the plate's facing.
                if (launch.getPhase() == SpringLaunchPhase.FIRE && level.getRandom().nextInt(2) == 0) {
                    // sparks fly along the plate's facing
                    level.addParticle(ParticleTypes.FIREWORK, platePos.x, platePos.y + 0.2, platePos.z,
                            plateFwd.x * 0.08, 0.04, plateFwd.z * 0.08);
                    Vec3 ramPuff = startPos.add(startBasis.up().scale(0.12));
                    level.addParticle(ParticleTypes.CLOUD, ramPuff.x, ramPuff.y, ramPuff.z, 0.0, 0.02, 0.0);
                }
                // Return puffs need a real return speed and pass a one-in-four roll.
                if (launch.getPhase() == SpringLaunchPhase.RETURNING
                        && launch.returnSpeed() > 0.0001
                        && level.getRandom().nextInt(4) == 0) {
                    level.addParticle(ParticleTypes.CLOUD, platePos.x, platePos.y + 0.15, platePos.z, 0.0, 0.01, 0.0);
                }
            }
        } catch (Exception ignored) {
            // visuals only
        }
    }

    /**
     * Uses the same pinned path lookup as renderWorld but skips the removed and loaded-chunk
     * checks. Returns null when there is no path or the span is under half a block, and otherwise
     * returns the world position at arc 0.
     */
    static Vec3 spanStartWorld(HydraulicLaunchBehaviour launch, Level level, float partialTick) {
        CoasterPathGraphSpans.SpanPath path = FinSpanSelection.spanPathPinnedTo(
                level,
                launch.getSpanSegments(),
                launch.controllerPos(),
                0.0F
        );
        if (path == null || path.totalLength() < 0.5) {
            return null;
        }
        return sampleArc(level, path, 0.0, partialTick);
    }

    // ------------------------------------------------------------------
    // Cable
    // ------------------------------------------------------------------

    private static void drawCable(
            PoseStack ms,
            MultiBufferSource buffer,
            BlockRenderDispatcher blocks,
            Level level,
            CoasterPathGraphSpans.SpanPath path,
            double fromArc,
            double toArc,
            float partialTick,
            double camX,
            double camY,
            double camZ
    ) {
        double span = Math.max(0.0, toArc - fromArc);
        // Below 0.1 blocks no cable is drawn.
        if (span < 0.1) {
            return;
        }
        // About one piece per 0.4 blocks, clamped to 1..48; a 6-block cable gives 15 pieces, while
        // spans beyond 19.2 blocks get longer pieces.
        int steps = Mth.clamp((int) Math.round(span / 0.4), 1, 48);
        // Sampling starts 0.18 past fromArc, so the cable begins just clear of the plate.
        Vec3 prev = sampleArc(level, path, fromArc + 0.18, partialTick);
        for (int i = 1; i <= steps; i++) {
            // At i == steps this reaches fromArc + span, which is exactly toArc.
            double arc = fromArc + 0.18 + (span - 0.18) * i / steps;
            Vec3 cur = sampleArc(level, path, Math.min(toArc, arc), partialTick);
            // A failed sample only moves prev forward, so it leaves a gap instead of a piece that
            // bridges the bad point.
            if (prev == null || cur == null || !Double.isFinite(prev.x) || !Double.isFinite(cur.x)) {
                prev = cur;
                continue;
            }
            Vec3 delta = cur.subtract(prev);
            double dist = delta.length();
            // Pieces shorter than 0.03 are skipped.
            if (dist < 0.03) {
                prev = cur;
                continue;
            }
            // Each piece is centered between the two samples and is as long as their distance, so
            // consecutive pieces meet end to end.
            Vec3 mid = prev.add(cur).scale(0.5).add(0.0, CABLE_LIFT, 0.0);
            TrackBasis basis = basisAt(level, path, Math.min(toArc, arc), cur, partialTick);
            if (basis == null) {
                prev = cur;
                continue;
            }
            // thin pencil elongated along the local forward (inversion-safe orientation)
            drawBlock(ms, buffer, blocks, CABLE, mid, camX, camY, camZ, quat(basis),
                    lit(level, mid), 0.06F, 0.06F, (float) dist, 0.0F);
            prev = cur;
        }
    }

    // ------------------------------------------------------------------
    // Rams: driver housing + two lateral cylinders with extending rods
    // ------------------------------------------------------------------

    private static void drawRams(
            PoseStack ms,
            MultiBufferSource buffer,
            BlockRenderDispatcher blocks,
            Vec3 start,
            TrackBasis basis,
            boolean reverseFwd,
            float plateS,
            double camX,
            double camY,
            double camZ,
            int light
    ) {
        Quaternionf rot = quatFacing(basis, reverseFwd);
        Vec3 fwd = reverseFwd ? basis.forward().scale(-1.0) : basis.forward();
        // rods are longest with the plate at the start and shrink as it travels
        float extend = 1.0F - Mth.clamp(plateS, 0.0F, 1.0F);
        float rodLen = 0.4F + extend * 1.35F;

        // top driver/pump housing behind the span start
        Vec3 pack = start.add(basis.up().scale(0.22)).add(fwd.scale(-0.55));
        drawBlock(ms, buffer, blocks, PLATE, pack, camX, camY, camZ, rot, light, 0.55F, 0.42F, 0.5F, 0.0F);
        drawBlock(ms, buffer, blocks, RAM, pack.add(basis.up().scale(0.28)), camX, camY, camZ, rot, light,
                0.32F, 0.22F, 0.32F, 0.0F);

        for (int side : new int[]{-1, 1}) {
            // Each cylinder is offset 0.58 to one side, 0.1 up and 0.1 back from the span start.
            Vec3 base = start.add(basis.right().scale(0.58 * side)).add(basis.up().scale(0.1)).add(fwd.scale(-0.1));
            // cylinder
            drawBlock(ms, buffer, blocks, RAM, base, camX, camY, camZ, rot, light, 0.24F, 0.24F, 1.05F, 0.0F);
            // end cap
            Vec3 cap = base.add(fwd.scale(-0.55));
            drawBlock(ms, buffer, blocks, PLATE, cap, camX, camY, camZ, rot, light, 0.28F, 0.28F, 0.16F, 0.0F);
            // extended rod — the only moving part
            Vec3 rodPos = base.add(fwd.scale(0.52 + rodLen * 0.5));
            drawBlock(ms, buffer, blocks, ROD, rodPos, camX, camY, camZ, rot, light, 0.10F, 0.10F, rodLen, 0.0F);
        }
    }

    // ------------------------------------------------------------------
    // Rendering primitives
    // ------------------------------------------------------------------

    // Direction of travel (toward increasing arc) from the sampled curve around the arc.
    private static Vec3 travelAlong(Level level, CoasterPathGraphSpans.SpanPath path, double arc, double length,
            float partialTick, Vec3 fallback) {
        // The ±0.25 window is clamped to the span, so at arc 0 it covers only [0, 0.25].
        double lo = Math.max(0.0, arc - 0.25);
        double hi = Math.min(length, arc + 0.25);
        if (hi - lo < 1.0E-4) {
            return fallback;
        }
        Vec3 a = sampleArc(level, path, lo, partialTick);
        Vec3 b = sampleArc(level, path, hi, partialTick);
        if (a == null || b == null) {
            return fallback;
        }
        Vec3 d = b.subtract(a);
        // The returned vector is not normalized; facesBackward normalizes it itself.
        return d.lengthSqr() < 1.0E-12 ? fallback : d;
    }

    /**
     * True when the angle between the basis forward and the direction of travel exceeds about 98.6
     * degrees (cosine below -0.15); a missing or near-zero direction keeps the basis orientation.
     */
    private static boolean facesBackward(TrackBasis basis, Vec3 along) {
        if (along == null || along.lengthSqr() <= 1.0E-8) {
            return false;
        }
        return basis.forward().dot(along.normalize()) < -0.15;
    }

    private static Quaternionf quatFacing(TrackBasis basis, boolean reverseFwd) {
        Quaternionf q = quat(basis);
        if (reverseFwd) {
            // Post-multiplying turns the part about its own up axis, which flips forward and right
            // while keeping the roll from the basis.
            q.rotateY((float) Math.PI);
        }
        return q;
    }

    /**
     * Raises block and sky light to at least 7 each; for example, packed block 2 and sky 15 become
     * 7 and 15, so parts in dark spots stay visible.
     */
    private static int lit(Level level, Vec3 pos) {
        int packed = LevelRenderer.getLightColor(level, BlockPos.containing(pos.x, pos.y, pos.z));
        int block = Math.max(7, LightTexture.block(packed));
        int sky = Math.max(7, LightTexture.sky(packed));
        return LightTexture.pack(block, sky);
    }

    private static void drawBlock(
            PoseStack ms,
            MultiBufferSource buffer,
            BlockRenderDispatcher blocks,
            BlockState state,
            Vec3 pos,
            double camX,
            double camY,
            double camZ,
            Quaternionf rot,
            int light,
            float sx,
            float sy,
            float sz,
            float upLift
    ) {
        // The order matters: camera-relative translate, then rotate, then lift along the rotated
        // up, then scale. The final -0.5 shift centers the unit block on pos in x and z, with its
        // bottom at pos, so sy is the height above the point.
        ms.pushPose();
        ms.translate(pos.x - camX, pos.y - camY, pos.z - camZ);
        ms.mulPose(rot);
        ms.translate(0.0, upLift, 0.0);
        ms.scale(sx, sy, sz);
        ms.translate(-0.5, 0.0, -0.5);
        blocks.renderSingleBlock(state, ms, buffer, light, OverlayTexture.NO_OVERLAY);
        ms.popPose();
    }

    /**
     * Prefers the graph hit's edge and t and falls back to the span's own position sampler;
     * callers check the result for null and for non-finite values.
     */
    private static Vec3 sampleArc(Level level, CoasterPathGraphSpans.SpanPath path, double arc, float partialTick) {
        CoasterPathTrackFrame.GraphHit hit = CoasterPathGraphSpans.sampleGraphHitAtArcLength(
                level,
                path,
                arc,
                partialTick
        );
        if (hit == null) {
            return CoasterPathGraphSpans.samplePositionAtArcLength(level, path, arc, partialTick);
        }
        return sampleWorld(level, hit.edge(), hit.t(), partialTick);
    }

    private static TrackBasis basisAt(
            Level level,
            CoasterPathGraphSpans.SpanPath path,
            double arc,
            Vec3 pos,
            float partialTick
    ) {
        CoasterPathTrackFrame.GraphHit hit = CoasterPathGraphSpans.sampleGraphHitAtArcLength(
                level,
                path,
                arc,
                partialTick
        );
        // Without a hit, the first segment's edge at its start parameter is paired with the given
        // position, so the basis may come from the span's first edge instead of the sampled arc.
        if (hit == null) {
            CoasterPathGraphSpans.PathSegment first = path.segments().get(0);
            hit = new CoasterPathTrackFrame.GraphHit(pos, first.edge(), first.tStart());
        }
        return trackBasis(level, hit.edge(), hit.t(), pos, partialTick);
    }

    private static Vec3 sampleWorld(
            Level level,
            CoasterPathEdge edge,
            double t,
            float partialTick
    ) {
        // Sub-level edges are sampled in client render space; all others go through the graph
        // manager with partialTick widened to double.
        return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
                ? CoasterPathClientRenderSpace.sampleEdgePosition(level, edge, t, partialTick)
                : CoasterPathGraphManager.sampleEdgePosition(level, edge, t, (double) partialTick);
    }

    private static TrackBasis trackBasis(
            Level level,
            CoasterPathEdge edge,
            double t,
            Vec3 pos,
            float partialTick
    ) {
        // Rebuilds a hit from the given position, edge and t so either basis function can use it.
        CoasterPathTrackFrame.GraphHit hit = new CoasterPathTrackFrame.GraphHit(pos, edge, t);
        return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
                ? CoasterPathClientRenderSpace.trackBasisAtHit(level, hit, partialTick)
                : CoasterPathTrackFrame.trackBasisAtHit(level, hit, partialTick);
    }

    private static Quaternionf quat(TrackBasis basis) {
        // Converts the double-precision quaternion to floats component by component for PoseStack.
        Quaterniond q = CoasterPathTrackFrame.quaternionFromTrackBasis(basis);
        return new Quaternionf((float) q.x, (float) q.y, (float) q.z, (float) q.w);
    }
}
