package dev.garbetra.coasterfins.logic;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reflective access to the cart engagement state kept in
 * {@code CoasterCartBlock.LAST_SNAP_ENGAGED_SYNCED}.
 *
 * Failing resolution defaults to "engaged" rather than "not engaged".
 */
public final class CartEngagement {

    /**
     * Resolved once at class initialisation; null if the field is absent or cannot be made
     * accessible.
     */
    private static final Field SNAP_ENGAGED_MAP = findEngagedMap();

    private CartEngagement() { }

    private static Field findEngagedMap() {
        try {
            Field f = CoasterCartBlock.class.getDeclaredField("LAST_SNAP_ENGAGED_SYNCED");
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    /** True if {@code sub} is currently snap-engaged. */
    public static boolean isEngaged(ServerSubLevel sub) {
        // Every failure path reports engaged. Only a readable map can produce false.
        if (SNAP_ENGAGED_MAP == null) return true;
        try {
            Object map = SNAP_ENGAGED_MAP.get(null);
            if (!(map instanceof Map<?, ?> m)) return true;
            // A missing entry, or any value other than Boolean.TRUE, counts as not engaged.
            return Boolean.TRUE.equals(m.get(sub));
        } catch (Exception e) {
            return true;
        }
    }
}
