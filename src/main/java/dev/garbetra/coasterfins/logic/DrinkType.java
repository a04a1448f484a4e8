package dev.garbetra.coasterfins.logic;

import net.minecraft.network.chat.Component;

/**
 * Drink taps for the Drink Machine. Each entry ties a key to its displayed name, its tint and
 * its food values.
 *
 * <p>Mixing: given per-tap counts, a tap that holds at least 80% of the total wins; with several
 * contributors and no such tap the result is {@link #MIXED}.
 */
public enum DrinkType {
    /** Cola  brown. */
    COLA("cola", 0x3D1C0A, 3, 0.5f),
    /** Fanta  orange. */
    FANTA("fanta", 0xF5A318, 3, 0.5f),
    /** Sprite  pale green. */
    SPRITE("sprite", 0xC6E86A, 3, 0.5f),
    /** Water  pale blue-white. */
    WATER("water", 0xA9D4EA, 1, 0.3f),
    /** Lemonade  bright yellow. */
    LEMONADE("lemonade", 0xF6E27A, 2, 0.4f),
    /** Ice tea  amber. */
    ICE_TEA("ice_tea", 0xC47828, 2, 0.4f),
    /** Composite  neutral colour for mixed cups. */
    MIXED("mixed", 0x8B6B4A, 2, 0.3f);

    /**
     * Positions here are the indices of the counts array passed to majority. Reordering changes
     * what stored counts mean. MIXED is not a tap.
     */
    public static final DrinkType[] TAPS = {COLA, FANTA, SPRITE, WATER, LEMONADE, ICE_TEA};

    private final String key;
    private final int color;
    private final int nutrition;
    private final float saturation;

    DrinkType(String key, int color, int nutrition, float saturation) {
        this.key = key;
        this.color = color;
        this.nutrition = nutrition;
        this.saturation = saturation;
    }

    public String key() { return key; }
    public int color() { return color; }
    public int nutrition() { return nutrition; }
    public float saturation() { return saturation; }

    public Component displayName() {
        // The key forms the translation key, e.g. drink.coasterfins.ice_tea.
        return Component.translatable("drink.coasterfins." + key);
    }

    public static DrinkType byKey(String k) {
        // Null, empty and unknown keys all give null.
        if (k == null || k.isEmpty()) return null;
        for (DrinkType t : values()) if (t.key.equals(k)) return t;
        return null;
    }

    /** Linear RGB blend between {@code a} and {@code b} at fraction {@code t} in [0..1]. */
    public static int blend(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        // Channels truncate toward zero and no alpha byte is kept. At t = 0.5, red 0x3D (61) to
        // 0xA9 (169) gives 115.
        int r = (int) (ar + (br - ar) * t);
        int g = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** Returns the majority contributor across the per-tap counts, or {@code null} if no tap has
     *  a positive count. */
    public static DrinkType majority(int[] counts) {
        // counts needs at least TAPS.length entries. Extra entries are ignored, and zero or
        // negative entries add nothing.
        int total = 0;
        int best = -1;
        int bestCount = 0;
        int contributors = 0;
        for (int i = 0; i < TAPS.length; i++) {
            int n = counts[i];
            if (n > 0) {
                contributors++;
                total += n;
                // The strict comparison means a tie goes to the earlier tap in TAPS.
                if (n > bestCount) {
                    bestCount = n;
                    best = i;
                }
            }
        }
        if (total <= 0 || best < 0) return null;
        // This is integer form of bestCount/total < 0.8. With 8 of 10, 40 < 40 is false, so that
        // tap wins. With 7 of 10, 35 < 40, so the result is MIXED.
        if (contributors > 1 && bestCount * 5 < total * 4) return MIXED;
        return TAPS[best];
    }
}
