package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.block.FogMachineBlock;
import dev.garbetra.coasterfins.block.FogMachineBlockEntity;
import dev.garbetra.coasterfins.logic.FogEffect;
import dev.garbetra.coasterfins.network.FogMachineActionPayload;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Fog Machine's config screen: effect, facing and the invert/sound toggles
 * in the left column, plus colour sliders for effects that take a tint, and the
 * tuning sliders in the right column. Every change goes out as one
 * {@link FogMachineActionPayload}.
 */
public class FogMachineScreen extends FitScreen {
	/** Width of one menu column. */
	private static final int COL_W = 200;
	/** Vertical gap between menu rows. */
	private static final int GAP = 22;

	private final BlockPos pos;
	private FogEffect effect;
	private Direction facing;
	private int amount;
	private int lifetime;
	private int spread;
	private int speed;
	private int size;
	private int interval;
	private int rise;
	private int color;
	private boolean invert;
	private boolean sound;

	/**
	 * Loads the block entity's live values into the menu's state; every
	 * widget callback sends a full action payload built from this state.
	 */
	public FogMachineScreen(BlockPos pos, FogMachineBlockEntity machine) {
		super(Component.translatable("menu.coasterfins.fog.title"));
		this.pos = pos;
		this.effect = machine.getEffect();
		BlockState state = machine.getBlockState();
		// Falls back to UP when the state has no FACING property.
		this.facing = state.hasProperty(FogMachineBlock.FACING)
			? state.getValue(FogMachineBlock.FACING)
			: Direction.UP;
		this.amount = machine.getAmount();
		this.lifetime = machine.getLifetime();
		this.spread = machine.getSpread();
		this.speed = machine.getSpeed();
		this.size = machine.getSize();
		this.interval = machine.getInterval();
		this.rise = machine.getRise();
		this.color = machine.getColor();
		this.invert = machine.isInvert();
		this.sound = machine.isSound();
	}

	@Override
	protected void init() {
		int left = width / 2 - COL_W - 8;
		int right = width / 2 + 8;
		int top = height / 2 - 96;

		// Left column: effect, facing, invert, sound, and the colour rows.
		this.addRenderableWidget(Button.builder(effectLabel(), b -> {
			// Shift steps backward through the effects.
			effect = Screen.hasShiftDown() ? effect.previous() : effect.next();
			// Non-colourable effects reset the tint to their default, so the payload carries that
			// default.
			if (!effect.colorable())
				color = effect.defaultColor();
			// Rebuilding re-runs init from the fields, which both refreshes this label and adds or
			// removes the tint sliders.
			rebuildWidgets();
			send();
		}).bounds(left, top, COL_W, 20).build());
		this.addRenderableWidget(Button.builder(facingLabel(), b -> {
			// Shift flips to the opposite face instead of cycling.
			facing = Screen.hasShiftDown() ? facing.getOpposite() : FogMachineBlock.nextFacing(facing);
			send();
			b.setMessage(facingLabel());
		}).bounds(left, top + GAP, COL_W, 20).build());
		this.addRenderableWidget(Button.builder(invertLabel(), b -> {
			invert = !invert;
			b.setMessage(invertLabel());
			send();
		}).bounds(left, top + 2 * GAP, COL_W, 20).build());
		this.addRenderableWidget(Button.builder(soundLabel(), b -> {
			sound = !sound;
			b.setMessage(soundLabel());
			send();
		}).bounds(left, top + 3 * GAP, COL_W, 20).build());

		// The tint sliders only appear when the effect is colour-accepting.
		if (effect.colorable()) {
			this.addRenderableWidget(new IntSlider(left, top + 4 * GAP, COL_W, 20,
					"menu.coasterfins.fog.red", color >> 16 & 255, 0, 255,
					v -> color = color & 0x00FFFF | v << 16));
			this.addRenderableWidget(new IntSlider(left, top + 5 * GAP, COL_W, 20,
					"menu.coasterfins.fog.green", color >> 8 & 255, 0, 255,
					v -> color = color & 0xFF00FF | v << 8));
			this.addRenderableWidget(new IntSlider(left, top + 6 * GAP, COL_W, 20,
					"menu.coasterfins.fog.blue", color & 255, 0, 255,
					v -> color = color & 0xFFFF00 | v));
		}

		// Right column: the tuning knobs.
		this.addRenderableWidget(new IntSlider(right, top, COL_W, 20,
				"menu.coasterfins.fog.amount", amount, 1, 20, v -> amount = v));
		this.addRenderableWidget(new IntSlider(right, top + GAP, COL_W, 20,
				"menu.coasterfins.fog.lifetime", lifetime, 10, 200, v -> lifetime = v));
		this.addRenderableWidget(new IntSlider(right, top + 2 * GAP, COL_W, 20,
				"menu.coasterfins.fog.spread", spread, 0, 90, v -> spread = v));
		this.addRenderableWidget(new IntSlider(right, top + 3 * GAP, COL_W, 20,
				"menu.coasterfins.fog.speed", speed, 1, 100, v -> speed = v));
		this.addRenderableWidget(new IntSlider(right, top + 4 * GAP, COL_W, 20,
				"menu.coasterfins.fog.size", size, 1, 100, v -> size = v));
		this.addRenderableWidget(new IntSlider(right, top + 5 * GAP, COL_W, 20,
				"menu.coasterfins.fog.rate", interval, 1, 40, v -> interval = v));
		this.addRenderableWidget(new IntSlider(right, top + 6 * GAP, COL_W, 20,
				"menu.coasterfins.fog.rise", rise, 0, 100, v -> rise = v));

		this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
				.bounds(width / 2 - 50, top + 8 * GAP, 100, 20).build());
		// The fitted area reaches from the title row at height/2 - 112 to the bottom of the Done
		// button.
		includeBounds(left, height / 2 - 112, right + COL_W, top + 8 * GAP + 20);
		finishFit();
	}

	/** The effect button's label. */
	private Component effectLabel() {
		return Component.translatable("menu.coasterfins.fog.effect", effect.label());
	}

	/** The facing button's label, with the face's localised name. */
	private Component facingLabel() {
		return Component.translatable("menu.coasterfins.fog.facing",
				Component.translatable("menu.coasterfins.fog.face." + facing.getName()));
	}

	/** The invert toggle's standard on/off status label. */
	private Component invertLabel() {
		return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.fog.invert"), invert);
	}

	/** The sound toggle's standard on/off status label. */
	private Component soundLabel() {
		return CommonComponents.optionStatus(Component.translatable("menu.coasterfins.fog.sound"), sound);
	}

	/** Draws the plain title line above the effect button. */
	@Override
	protected void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.renderFitted(graphics, mouseX, mouseY, partialTick);
		graphics.drawCenteredString(font, title, width / 2, height / 2 - 112, 0xFFFFFF);
	}

	/** Keeps the world running while the screen is open. */
	@Override
	public boolean isPauseScreen() {
		// The world keeps running while the screen is open.
		return false;
	}

	/** Sends the current form state to the server as one action payload. */
	private void send() {
		// The effect is sent by ordinal, so the receiver must decode it with the same FogEffect
		// constant order.
		PacketDistributor.sendToServer(new FogMachineActionPayload(pos, facing.get3DDataValue(),
				effect.ordinal(), amount, lifetime, spread, speed, size, interval, rise, color, invert, sound));
	}

	/**
	 * An int-valued slider: its fraction snaps to whole integers over
	 * [min, max], lifetime shows seconds instead of ticks, and each change
	 * is applied and sent immediately.
	 */
	private final class IntSlider extends AbstractSliderButton {
		private final String key;
		private final int min, max;
		private final IntConsumer setter;

		IntSlider(int x, int y, int w, int h, String key, int value, int min, int max, IntConsumer setter) {
			// The base is built with an empty message, so updateMessage is called once the fields
			// are set.
			super(x, y, w, h, Component.empty(), span(value, min, max));
			this.key = key;
			this.min = min;
			this.max = max;
			this.setter = setter;
			updateMessage();
		}

		/** Renders "Key: value", lifetime converted to seconds to one decimal. */
		@Override
		protected void updateMessage() {
			int v = snapped();
			if ("menu.coasterfins.fog.lifetime".equals(key))
				setMessage(Component.translatable(key, String.format(Locale.ROOT, "%.1f", v / 20D)));
			else
				setMessage(Component.translatable(key, v));
		}

		/** Snaps the slider value back to an integer and sends the form. */
		@Override
		protected void applyValue() {
			int v = snapped();
			setter.accept(v);
			// Every value change sends a full payload, so dragging sends many packets.
			send();
		}

		private int snapped() {
			// e.g. a fraction of 0.5 on 10..200 gives 10 + 95 = 105.
			return min + (int) Math.round(value * (max - min));
		}
	}

	/** Maps an integer to a [0,1] fill fraction for a slider's initial bar. */
	private static double span(int value, int min, int max) {
		// An empty or inverted range starts at 0; out-of-range values clamp, e.g. 250 on 1..20
		// fills to 1.0.
		if (max <= min)
			return 0;
		return Mth.clamp((double) (value - min) / (max - min), 0, 1);
	}
}
