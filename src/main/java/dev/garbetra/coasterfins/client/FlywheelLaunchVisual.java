/*
 * Draws a flywheel launch each frame by resolving the launch's span into an arc-length path pinned
 * to the controller, sampling positions and track bases along it, and drawing scaled single blocks
 * for the plate, catch bed, cable segments and end pulley, plus two spinning Create flywheel
 * models at the span start. Positions go through sampleArc and orientations through basisAt, which
 * pick the client render-space sampler for sub-level hosted edges and the graph manager otherwise.
 * drawBlock and drawFlywheels push and pop the pose stack, so the caller's transform is left as it
 * was.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;
import dev.silvergold.simulatedcoasters.client.track.CoasterPathClientRenderSpace;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.PathSegment;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.SpanPath;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame.GraphHit;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame.TrackBasis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaternionf;

/**
 * Client-only visual for the flywheel launch: the launch plate with its catch bed,
 * a cable stretched from the plate to the pulley at the span end, and a pair of
 * Create flywheels at the span start.
 *
 * <p>Plate/cable positions are sampled along the coaster-path span (arc length),
 * and oriented with {@link CoasterPathTrackFrame#trackBasisAtHit} or the client
 * render-space equivalent for sub-level hosted edges.
 */
final class FlywheelLaunchVisual {
	private static final BlockState PLATE = Blocks.ORANGE_CONCRETE.defaultBlockState();
	private static final BlockState CATCH = Blocks.BLACK_CONCRETE.defaultBlockState();
	private static final BlockState CABLE = Blocks.IRON_BLOCK.defaultBlockState();
	private static final BlockState PULLEY = Blocks.ORANGE_TERRACOTTA.defaultBlockState();

	/**
	 * World-space Y offset added to each cable segment's midpoint, so the cable sits 0.05 blocks
	 * above the sampled path.
	 */
	private static final float CABLE_LIFT = 0.05f;
	/**
	 * Uniform scale for each flywheel model, applied after the track rotation.
	 */
	private static final float WHEEL_SCALE = 0.72f;
	/**
	 * Distance along the track's right vector from the span start to each flywheel, so the wheels
	 * sit at -0.78 and +0.78.
	 */
	private static final float WHEEL_SIDE = 0.78f;

	private FlywheelLaunchVisual() {
	}

	/**
	 * Renders this launch's plate, cable, and flywheels into the world, and emits
	 * the occasional launch/return particle from the plate.
	 */
	static void renderWorld(FlywheelLaunchBehaviour launch, Level level, PoseStack ms,
			MultiBufferSource buffer, double camX, double camY, double camZ, float partialTick) {
		// Any exception thrown while sampling or drawing is caught and ignored, so this launch
		// stops drawing for the frame instead of failing the render call.
		try {
			if (launch.isRemoved() || !launch.hasSpan()) {
				return;
			}
			BlockPos controller = launch.controllerPos();
			// A null controller still proceeds; only a known controller in an unloaded chunk skips
			// drawing.
			if (controller != null && !level.hasChunkAt(controller)) {
				return;
			}
			SpanPath path = FinSpanSelection.spanPathPinnedTo(level, launch.getSpanSegments(), controller, 0F);
			// Paths shorter than half a block are not drawn.
			if (path == null || path.totalLength() < 0.5D) {
				return;
			}
			// plateS is the plate's fraction of the span, so plateArc stays within 0..length; for
			// example s=0.25 on a 12-block span puts the plate at arc 3.
			float s = Mth.clamp(launch.plateS(partialTick), 0F, 1F);
			double length = path.totalLength();

			// Anchors at both ends of the span, sampled by arc length.
			Vec3 startPos = sampleArc(level, path, 0D, partialTick);
			Vec3 endPos = sampleArc(level, path, length, partialTick);
			// Only the x component is checked for finiteness.
			if (startPos == null || endPos == null
					|| !Double.isFinite(startPos.x) || !Double.isFinite(endPos.x)) {
				return;
			}
			double startArc = 0D;
			double endArc = length;

			double plateArc = s * length;
			Vec3 platePos = sampleArc(level, path, plateArc, partialTick);
			if (platePos == null || !Double.isFinite(platePos.x)) {
				return;
			}
			TrackBasis plateBasis = basisAt(level, path, plateArc, platePos, partialTick);
			TrackBasis startBasis = basisAt(level, path, startArc, startPos, partialTick);
			TrackBasis endBasis = basisAt(level, path, endArc, endPos, partialTick);
			// The end basis may be null because only the pulley needs it, and the pulley is
			// skipped in that case; the plate and start bases are required.
			if (plateBasis == null || startBasis == null) {
				return;
			}

			BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
			Quaternionf plateRot = quat(plateBasis);
			int plateLight = lit(level, platePos);

			// The plate is 0.62 wide, 0.10 tall and 0.78 long in the track frame, lifted 0.04
			// along the track's up vector.
			drawBlock(ms, buffer, blocks, PLATE, platePos, camX, camY, camZ, plateRot, plateLight, 0.62F, 0.10F, 0.78F, 0.04F);
			// Catch-bed: a short stop just behind the plate.
			Vec3 catchPos = platePos.add(plateBasis.forward().scale(-0.38D)).add(plateBasis.up().scale(0.08D));
			drawBlock(ms, buffer, blocks, CATCH, catchPos, camX, camY, camZ, plateRot, plateLight, 0.50F, 0.18F, 0.12F, 0F);

			// Ordering the bounds keeps drawCable's span non-negative; since plateArc never
			// exceeds length, the cable runs from the plate to the end, e.g. arc 3 to 12.
			drawCable(ms, buffer, blocks, level, path, Math.min(plateArc, endArc), Math.max(plateArc, endArc),
					partialTick, camX, camY, camZ);
			drawFlywheels(ms, buffer, blocks, launch, startPos, startBasis, camX, camY, camZ,
					lit(level, startPos), partialTick);

			if (endBasis != null) {
				Quaternionf endRot = quat(endBasis);
				drawBlock(ms, buffer, blocks, PULLEY, endPos.add(endBasis.up().scale(0.06D)), camX, camY, camZ,
						endRot, lit(level, endPos), 0.22F, 0.22F, 0.22F, 0F);
			}

			if (launch.areParticlesEnabled()) {
				// Throttle visual cues so they stay subtle.
				if (launch.getPhase() == SpringLaunchPhase.FIRE && level.getRandom().nextInt(2) == 0) {
					level.addParticle(ParticleTypes.FIREWORK, platePos.x, platePos.y + 0.2D, platePos.z,
							plateBasis.forward().x * 0.08D, 0.04D, plateBasis.forward().z * 0.08D);
					Vec3 spark = startPos.add(startBasis.up().scale(0.18D));
					level.addParticle(ParticleTypes.CRIT, spark.x, spark.y, spark.z, 0D, 0.04D, 0D);
				}
				// Return puffs need a non-negligible return speed and appear on about one frame in
				// four.
				if (launch.getPhase() == SpringLaunchPhase.RETURNING && launch.returnSpeed() > 1.0e-4D
						&& level.getRandom().nextInt(4) == 0) {
					level.addParticle(ParticleTypes.CLOUD, platePos.x, platePos.y + 0.15D, platePos.z, 0D, 0.01D, 0D);
				}
			}
		} catch (Exception ignored) {
		}
	}

	static Vec3 spanStartWorld(FlywheelLaunchBehaviour launch, Level level, float partialTick) {
		// Uses the same path lookup and half-block cut-off as renderWorld, returning the span's
		// start anchor or null.
		SpanPath path = FinSpanSelection.spanPathPinnedTo(level, launch.getSpanSegments(), launch.controllerPos(), 0F);
		if (path == null || path.totalLength() < 0.5D) {
			return null;
		}
		return sampleArc(level, path, 0D, partialTick);
	}

	/**
	 * The cable: a series of thin iron segments along the arc-length path, each
	 * scaled along its local Z to the world gap it spans.
	 */
	private static void drawCable(PoseStack ms, MultiBufferSource buffer, BlockRenderDispatcher blocks,
			Level level, SpanPath path, double fromArc, double toArc, float partialTick,
			double camX, double camY, double camZ) {
		double span = Math.max(0D, toArc - fromArc);
		if (span < 0.1D) {
			return;
		}
		// One segment per 0.4 blocks, rounded and clamped to 1..48; for example a 9-block span
		// gives round(22.5)=23 steps.
		int steps = Mth.clamp((int) Math.round(span / 0.4D), 1, 48);
		// Sampling starts 0.18 past fromArc, so the first segment begins just ahead of the plate.
		Vec3 prev = sampleArc(level, path, fromArc + 0.18D, partialTick);
		for (int i = 1; i <= steps; i++) {
			// The last step reaches exactly fromArc + span; with span 9, each step advances
			// (9-0.18)/23 ≈ 0.383 blocks.
			double arc = fromArc + 0.18D + (span - 0.18D) * i / (double) steps;
			Vec3 cur = sampleArc(level, path, Math.min(toArc, arc), partialTick);
			// A missing or non-finite sample skips this segment but still becomes prev, so drawing
			// resumes once two valid samples are adjacent.
			if (prev == null || cur == null || !Double.isFinite(prev.x) || !Double.isFinite(cur.x)) {
				prev = cur;
				continue;
			}
			Vec3 delta = cur.subtract(prev);
			double dist = delta.length();
			// Near-zero gaps are skipped to avoid degenerate zero-length blocks.
			if (dist < 0.03D) {
				prev = cur;
				continue;
			}
			Vec3 mid = prev.add(cur).scale(0.5D).add(0D, CABLE_LIFT, 0D);
			// Orientation is taken at the segment's far end, not its midpoint.
			TrackBasis basis = basisAt(level, path, Math.min(toArc, arc), cur, partialTick);
			if (basis == null) {
				prev = cur;
				continue;
			}
			// drawBlock's -0.5 Z shift after scaling by dist centres the segment on mid, so it
			// spans prev to cur.
			drawBlock(ms, buffer, blocks, CABLE, mid, camX, camY, camZ, quat(basis), lit(level, mid), 0.06F, 0.06F, (float) dist, 0F);
			prev = cur;
		}
	}

	/** A Create flywheel on each side of the track, spun about its local X axis. */
	private static void drawFlywheels(PoseStack ms, MultiBufferSource buffer, BlockRenderDispatcher blocks,
			FlywheelLaunchBehaviour launch, Vec3 start, TrackBasis basis,
			double camX, double camY, double camZ, int light, float partialTick) {
		// The X-axis state lines the wheel's spin axis up with the local X rotation below.
		BlockState state = AllBlocks.FLYWHEEL.getDefaultState()
				.setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.X);
		BakedModel model = blocks.getBlockModel(state);
		if (model == null) {
			return;
		}
		Quaternionf rot = quat(basis);
		float angle = launch.wheelAngle(partialTick);
		// One solid-layer buffer is shared by both wheels.
		VertexConsumer vc = buffer.getBuffer(RenderType.solid());
		for (int side : new int[] { -1, 1 }) {
			// Each wheel sits beside the span start, raised 0.12 and set back 0.08 along the
			// track.
			Vec3 pos = start.add(basis.right().scale(WHEEL_SIDE * side))
					.add(basis.up().scale(0.12D))
					.add(basis.forward().scale(-0.08D));
			ms.pushPose();
			ms.translate(pos.x - camX, pos.y - camY, pos.z - camZ);
			ms.mulPose(rot);
			ms.scale(WHEEL_SCALE, WHEEL_SCALE, WHEEL_SCALE);
			ms.translate(-0.5F, -0.5F, -0.5F);
			ms.translate(0.5F, 0.5F, 0.5F);
			// Spins by wheelAngle degrees about the model's X axis through its centre, then shifts
			// back so the unit model is centred on pos.
			ms.mulPose(Axis.XP.rotationDegrees(angle));
			ms.translate(-0.5F, -0.5F, -0.5F);
			blocks.getModelRenderer().renderModel(ms.last(), vc, state, model, 1F, 1F, 1F,
					light, OverlayTexture.NO_OVERLAY);
			ms.popPose();
		}
	}

	private static int lit(Level level, Vec3 pos) {
		// For example, packed block light 3 and sky light 12 come out as block 7 and sky 12.
		int packed = LevelRenderer.getLightColor(level, BlockPos.containing(pos.x, pos.y, pos.z));
		// Floor block and sky light at 7 so the visuals never render pitch black.
		int block = Math.max(7, LightTexture.block(packed));
		int sky = Math.max(7, LightTexture.sky(packed));
		return LightTexture.pack(block, sky);
	}

	/**
	 * Transform order: camera-relative translate, track rotation, lift along the rotated up,
	 * scale, then a -0.5 X/Z shift so the block is centred horizontally on pos with its base at
	 * the lift height; sx 0.62 spans -0.31..0.31.
	 */
	private static void drawBlock(PoseStack ms, MultiBufferSource buffer, BlockRenderDispatcher blocks,
			BlockState state, Vec3 pos, double camX, double camY, double camZ, Quaternionf rot,
			int light, float sx, float sy, float sz, float upLift) {
		ms.pushPose();
		ms.translate(pos.x - camX, pos.y - camY, pos.z - camZ);
		ms.mulPose(rot);
		ms.translate(0D, upLift, 0D);
		ms.scale(sx, sy, sz);
		ms.translate(-0.5D, 0D, -0.5D);
		blocks.renderSingleBlock(state, ms, buffer, light, OverlayTexture.NO_OVERLAY);
		ms.popPose();
	}

	// --- world-anchor pipeline ------------------------------------------------

	private static Vec3 sampleArc(Level level, SpanPath path, double arc, float partialTick) {
		// When a graph hit exists, position comes from its edge so sub-level edges use
		// render-space sampling; otherwise the span's own sampler is used.
		GraphHit hit = CoasterPathGraphSpans.sampleGraphHitAtArcLength(level, path, arc, partialTick);
		if (hit == null) {
			return CoasterPathGraphSpans.samplePositionAtArcLength(level, path, arc, partialTick);
		}
		return sampleWorld(level, hit.edge(), hit.t(), partialTick);
	}

	private static TrackBasis basisAt(Level level, SpanPath path, double arc, Vec3 pos, float partialTick) {
		GraphHit hit = CoasterPathGraphSpans.sampleGraphHitAtArcLength(level, path, arc, partialTick);
		if (hit == null) {
			// Fallback orients with the first segment's edge at its tStart but keeps the given
			// position; an empty segment list throws here, which renderWorld's catch absorbs.
			PathSegment first = path.segments().get(0);
			hit = new GraphHit(pos, first.edge(), first.tStart());
		}
		return trackBasis(level, hit.edge(), hit.t(), pos, partialTick);
	}

	private static Vec3 sampleWorld(Level level, CoasterPathEdge edge, double t, float partialTick) {
		return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
				? CoasterPathClientRenderSpace.sampleEdgePosition(level, edge, t, partialTick)
				: CoasterPathGraphManager.sampleEdgePosition(level, edge, t, Double.valueOf(partialTick));
	}

	private static TrackBasis trackBasis(Level level, CoasterPathEdge edge, double t, Vec3 pos, float partialTick) {
		GraphHit hit = new GraphHit(pos, edge, t);
		return CoasterPathGraphManager.edgeHostedOnSubLevel(level, edge)
				? CoasterPathClientRenderSpace.trackBasisAtHit(level, hit, partialTick)
				: CoasterPathTrackFrame.trackBasisAtHit(level, hit, partialTick);
	}

	private static Quaternionf quat(TrackBasis basis) {
		Quaterniond q = CoasterPathTrackFrame.quaternionFromTrackBasis(basis);
		// PoseStack rotations take float quaternions, so the double result is narrowed component
		// by component.
		return new Quaternionf((float) q.x, (float) q.y, (float) q.z, (float) q.w);
	}
}
