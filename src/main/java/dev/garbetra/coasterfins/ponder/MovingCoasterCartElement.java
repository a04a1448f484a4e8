/*
 * Draws a coaster cart inside a Ponder scene as a free-floating element that can glide between
 * block corners, independent of the scene's block grid. show adds it with a fade-in and returns a
 * link. drive queues an instruction that calls beginMove on its first tick and advances the move
 * through tickMove on every tick. Each frame, rendering reads currentPos with the partial tick so
 * motion stays smooth between ticks, and reset puts the cart back at its starting corner when the
 * scene replays.
 */
package dev.garbetra.coasterfins.ponder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import dev.silvergold.simulatedcoasters.client.cart.CoasterCartBottomSliceRenderer;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartWheelAxisRenderer;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class MovingCoasterCartElement extends AnimatedSceneElementBase {

	/**
	 * Looked up in the block registry every frame. The cart is drawn from this block's default
	 * state, not from a block placed in the scene.
	 */
	private static final ResourceLocation CART_ID =
		ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "coaster_cart");

	private final Vec3 initial;
	private final float yaw;

	/**
	 * pos is the resting position. from, to, duration and elapsed are only read while moving is
	 * true.
	 */
	private Vec3 pos;
	private Vec3 from;
	private Vec3 to;
	private int duration;
	private int elapsed;
	private boolean moving;

	public MovingCoasterCartElement(Vec3 corner, float yaw) {
		this.initial = corner;
		this.pos = corner;
		this.yaw = yaw;
	}

	public void beginMove(Vec3 dest, int ticks) {
		// Starting from currentPos(0) lets a new move begin wherever an unfinished earlier move
		// currently is, with no jump.
		this.from = currentPos(0);
		this.to = dest;
		// Clamped to at least one tick so the progress division in currentPos never divides by
		// zero.
		this.duration = Math.max(1, ticks);
		this.elapsed = 0;
		this.moving = true;
	}

	public void tickMove() {
		if (!moving) return;
		elapsed++;
		// On the last tick the target becomes the resting position, and later frames stop
		// interpolating.
		if (elapsed >= duration) {
			pos = to;
			moving = false;
		}
	}

	public Vec3 currentPos(float partialTicks) {
		if (!moving) return pos;
		// Capped at 1 because the partial tick can push progress past the duration on the final
		// frame. Example: duration 20, elapsed 10 and partial 0.5 give 0.525, which the easing
		// turns into about 0.537.
		double t = Math.min(1.0, (double) (elapsed + partialTicks) / duration);
		// smoothstep easing
		t = t * t * (3 - 2 * t);
		return from.lerp(to, t);
	}

	@Override
	public void reset(PonderScene scene) {
		super.reset(scene);
		// Clearing the move as well as the position stops a replayed scene from resuming halfway
		// through a drive.
		pos = initial;
		moving = false;
		elapsed = 0;
	}

	@Override
	protected void renderLast(PonderLevel world, MultiBufferSource buffer,
							  GuiGraphics graphics, float fade, float pt) {
		BlockState state = BuiltInRegistries.BLOCK.get(CART_ID).defaultBlockState();

		Vec3 cpos = currentPos(pt);
		// The fractional position is split into a block position, which is used for the colour
		// lookup and by both renderers, and a leftover offset that the translate below applies.
		BlockPos snap = BlockPos.containing(Math.floor(cpos.x), Math.floor(cpos.y), Math.floor(cpos.z));
		int argb = Minecraft.getInstance().getBlockColors().getColor(state, world, snap, 0);
		// A result of -1 is treated as no tint, so the cart renders white.
		if (argb == -1) argb = 0xFFFFFF;
		float r = ((argb >> 16) & 0xFF) / 255f;
		float g = ((argb >> 8) & 0xFF) / 255f;
		float b = (argb & 0xFF) / 255f;

		PoseStack pose = graphics.pose();
		pose.pushPose();
		pose.translate(cpos.x - snap.getX(), cpos.y - snap.getY(), cpos.z - snap.getZ());
		// Rotates about the centre of the snapped block by translating there, rotating and
		// translating back, so the cart turns in place instead of swinging around the block's
		// corner.
		if (yaw != 0) {
			Vec3 center = Vec3.atCenterOf(snap);
			pose.translate(center.x, center.y, center.z);
			pose.mulPose(Axis.YP.rotationDegrees(yaw));
			pose.translate(-center.x, -center.y, -center.z);
		}
		CoasterCartBottomSliceRenderer
			.renderStandingAt(pose, buffer, state, r, g, b, world, snap, 0, 0, 0);
		CoasterCartWheelAxisRenderer
			.renderStandingAt(pose, buffer, state, r, g, b, world, snap, 0, 0, 0);
		pose.popPose();
	}

	public static ElementLink<MovingCoasterCartElement> show(
		CreateSceneBuilder cs, BlockPos corner, float yaw) {
		MovingCoasterCartElement element =
			new MovingCoasterCartElement(Vec3.atLowerCornerOf(corner), yaw);
		ShowInstruction instruction = new ShowInstruction(15, Direction.DOWN, element);
		cs.addInstruction(instruction);
		return instruction.createLink(cs.getScene());
	}

	public static void hide(CreateSceneBuilder cs, ElementLink<MovingCoasterCartElement> cart, Direction dir) {
		cs.addInstruction(new FadeOutOfSceneInstruction<>(15, dir, cart));
	}

	public static int drive(CreateSceneBuilder cs, ElementLink<MovingCoasterCartElement> cart, BlockPos dest, int ticks) {
		// Returns the clamped value, so a caller can wait exactly as long as the drive lasts.
		int duration = Math.max(1, ticks);
		cs.addInstruction(new DriveInstruction(cart, Vec3.atLowerCornerOf(dest), duration));
		return duration;
	}

	private static final class ShowInstruction
		extends FadeIntoSceneInstruction<MovingCoasterCartElement> {
		ShowInstruction(int fadeIn, Direction direction, MovingCoasterCartElement element) {
			super(fadeIn, direction, element);
		}

		@Override
		protected Class<MovingCoasterCartElement> getElementClass() {
			return MovingCoasterCartElement.class;
		}
	}

	private static final class DriveInstruction extends TickingInstruction {
		private final ElementLink<MovingCoasterCartElement> link;
		private final Vec3 dest;

		DriveInstruction(ElementLink<MovingCoasterCartElement> link, Vec3 dest, int ticks) {
			// Passing false makes the instruction non-blocking, so the instructions after it run
			// while the cart is still moving.
			super(false, ticks);
			this.link = link;
			this.dest = dest;
		}

		@Override
		protected void firstTick(PonderScene scene) {
			// totalTicks is the already-clamped duration, so the element's move and this
			// instruction finish on the same tick.
			scene.runWith(link, el -> el.beginMove(dest, totalTicks));
		}

		@Override
		public void tick(PonderScene scene) {
			super.tick(scene);
			scene.runWith(link, MovingCoasterCartElement::tickMove);
		}
	}
}
