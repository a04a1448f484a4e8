/*
 * Lists selectable effects, each with a translation key, a flag for custom colors, a default color
 * and a sound. Ordinal order drives next, previous and byOrdinal, so reordering or inserting
 * constants changes which effect a stored id maps to. byKey maps a stored key back to its constant
 * and falls back to FOG.
 */
package dev.garbetra.coasterfins.logic;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * A selectable visual effect with its translation key, default color and sound.
 * {@link #colorable} marks the effects that take a custom color.
 */
public enum FogEffect {
	FOG("fog", true, 0xC8CCD4, SoundEvents.SMOKER_SMOKE),
	SMOKE("smoke", true, 0x3A3A3A, SoundEvents.SMOKER_SMOKE),
	CAMPFIRE("campfire", true, 0x6E675C, SoundEvents.CAMPFIRE_CRACKLE),
	FIRE("fire", false, 0xFF6A18, SoundEvents.FIRE_AMBIENT),
	SOUL_FIRE("soul_fire", false, 0x49E0E6, SoundEvents.FIRE_AMBIENT),
	SPARKS("sparks", false, 0xFFAA33, SoundEvents.LAVA_POP),
	WATER("water", false, 0x6EC7FF, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT),
	SNOW("snow", false, 0xE8F2FF, SoundEvents.POWDER_SNOW_BREAK),
	CONFETTI("confetti", true, 0xFFFFFF, SoundEvents.WOOL_PLACE),
	CHERRY("cherry", false, 0xFFB7C5, SoundEvents.CHERRY_LEAVES_BREAK),
	PORTAL("portal", false, 0x6A20C8, SoundEvents.PORTAL_AMBIENT),
	ENCHANT("enchant", false, 0xC8B4FF, SoundEvents.ENCHANTMENT_TABLE_USE),
	/**
	 * NOTE_BLOCK_HARP and SOUL_ESCAPE are holder fields, so value() unwraps them to the SoundEvent
	 * the constructor takes.
	 */
	NOTES("notes", true, 0x55FF55, SoundEvents.NOTE_BLOCK_HARP.value()),
	HEARTS("hearts", false, 0xFF6699, SoundEvents.AMETHYST_BLOCK_CHIME),
	END_ROD("end_rod", false, 0xE8D9FF, SoundEvents.CANDLE_AMBIENT),
	EXPLOSION("explosion", false, 0xC0C0C0, SoundEvents.CANDLE_AMBIENT),
	DRAGON("dragon", false, 0xC060FF, SoundEvents.PORTAL_AMBIENT),
	ASH("ash", false, 0x8A8A8A, SoundEvents.CAMPFIRE_CRACKLE),
	BUBBLES("bubbles", false, 0x88DDEE, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT),
	ELECTRIC("electric", false, 0xCCEEFF, SoundEvents.REDSTONE_TORCH_BURNOUT),
	GUST("gust", false, 0xDDE8F0, SoundEvents.BREEZE_IDLE_GROUND),
	SCULK("sculk", false, 0x209988, SoundEvents.SOUL_ESCAPE.value()),
	DRIP_LAVA("drip_lava", false, 0xFF6414, SoundEvents.POINTED_DRIPSTONE_DRIP_LAVA),
	TOTEM("totem", false, 0xFFD84A, SoundEvents.AMETHYST_BLOCK_CHIME),
	FIREWORK("firework", false, 0xFF4466, SoundEvents.CANDLE_AMBIENT);

	private final String key;
	private final boolean colorable;
	private final int defaultColor;
	private final SoundEvent sound;

	FogEffect(String key, boolean colorable, int defaultColor, SoundEvent sound) {
		this.key = key;
		this.colorable = colorable;
		this.defaultColor = defaultColor;
		this.sound = sound;
	}

	/** The sound associated with this effect. */
	public SoundEvent sound() {
		return sound;
	}

	public String key() {
		return key;
	}

	public boolean colorable() {
		return colorable;
	}

	public int defaultColor() {
		return defaultColor;
	}

	public Component label() {
		// The key is appended to a fixed prefix: FIRE yields "effect.coasterfins.fire".
		return Component.translatable("effect.coasterfins." + key);
	}

	/** Cycles forward, wrapping at the end. */
	public FogEffect next() {
		FogEffect[] values = values();
		// The modulo wraps the last constant to the first: FIREWORK is ordinal 24 of 25, and (24 +
		// 1) % 25 = 0 gives FOG.
		return values[(ordinal() + 1) % values.length];
	}

	/** Cycles backward, wrapping at the start. */
	public FogEffect previous() {
		FogEffect[] values = values();
		// Adding values.length keeps the operand non-negative before the modulo: FOG at ordinal 0
		// gives (0 + 25 - 1) % 25 = 24, which is FIREWORK.
		return values[(ordinal() + values.length - 1) % values.length];
	}

	public static FogEffect byOrdinal(int id) {
		FogEffect[] values = values();
		// Out-of-range ids clamp instead of throwing: -3 yields FOG and 99 yields FIREWORK.
		return values[Mth.clamp(id, 0, values.length - 1)];
	}

	public static FogEffect byKey(String key) {
		for (FogEffect effect : values()) {
			if (effect.key.equals(key)) {
				return effect;
			}
		}
		// A null or unknown key matches nothing, because equals(null) is false, so it yields FOG.
		return FOG;
	}
}
