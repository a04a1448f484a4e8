/*
 * Three fin modes, each with a lookup key, that cycle with wraparound in either direction.
 */
package dev.garbetra.coasterfins.logic;

public enum FinMode {
    BOOST("boost"), BRAKE("brake"), STOP("stop");

    private final String key;

    FinMode(String key) { this.key = key; }

    public String key() { return key; }

    public FinMode next() {
        FinMode[] v = values();
        return v[(ordinal() + 1) % v.length];
    }

    public FinMode previous() {
        FinMode[] v = values();
        // Adding length keeps the index non-negative: for BOOST, (0 - 1 + 3) % 3 = 2, which gives
        // STOP.
        return v[(ordinal() - 1 + v.length) % v.length];
    }

    public FinMode cycle(int dir) { return dir >= 0 ? next() : previous(); }

    public static FinMode byKey(String key) {
        for (FinMode m : values()) if (m.key.equals(key)) return m;
        // An unknown key, or a null key, falls back to BOOST.
        return BOOST;
    }
}
