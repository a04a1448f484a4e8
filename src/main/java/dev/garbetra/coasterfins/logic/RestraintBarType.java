/*
 * Lists the restraint bar shapes with lowercase keys and translated names, and resolves a shape
 * from a key or an index without failing on bad input.
 */
package dev.garbetra.coasterfins.logic;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Shape of a restraint bar. */
public enum RestraintBarType {
    OVER_SHOULDER, LAP, T_BAR, COMBO;

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Component displayName() {
        return Component.translatable("coasterfins.restraint." + key());
    }

    public static RestraintBarType byKey(String key) {
        if (key == null || key.isEmpty()) {
            return OVER_SHOULDER;
        }
        for (RestraintBarType type : values()) {
            // Accepts the constant name or the key in any case; null, empty or unknown keys fall
            // back to OVER_SHOULDER.
            if (type.name().equalsIgnoreCase(key) || type.key().equalsIgnoreCase(key)) {
                return type;
            }
        }
        return OVER_SHOULDER;
    }

    public static RestraintBarType byId(int id) {
        RestraintBarType[] values = values();
        // Ids out of range clamp to the ends, so -1 gives OVER_SHOULDER and 9 gives COMBO.
        return values[Mth.clamp(id, 0, values.length - 1)];
    }
}
