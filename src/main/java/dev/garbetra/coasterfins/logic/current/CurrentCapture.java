/*
 * Records for each sublevel an optional Hold, a segment UUID and a position t, in a synchronized
 * map with weak keys, so entries need no cleanup once a sublevel is no longer referenced. isHeld
 * is just presence; set(null) or setHeld(false) clears it.
 */
package dev.garbetra.coasterfins.logic.current;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class CurrentCapture {
    public record Hold(UUID segment, double t) {
    }

    private static final Map<SubLevel, Hold> HELD =
            Collections.synchronizedMap(new WeakHashMap<>());

    private CurrentCapture() {
    }

    /**
     * Only clears; a hold can be added only through set.
     */
    public static void setHeld(final SubLevel subLevel, final boolean held) {
        if (!held) {
            HELD.remove(subLevel);
        }
    }

    public static void set(final SubLevel subLevel, final Hold hold) {
        if (hold == null) {
            HELD.remove(subLevel);
        } else {
            HELD.put(subLevel, hold);
        }
    }

    public static Hold get(final SubLevel subLevel) {
        return HELD.get(subLevel);
    }

    public static boolean isHeld(final SubLevel subLevel) {
        return HELD.get(subLevel) != null;
    }
}
