/*
 * Launch variants with persistent keys and feature flags; declaration order matters because next()
 * cycles by ordinal.
 */
package dev.garbetra.coasterfins.logic;

/**
 * The launch variants, each identified by a persistent key. Unknown keys resolve to {@link #TRACK_CONTROL}.
 */
public enum LaunchKind {
    TRACK_CONTROL("track_control"),
    HYDRAULIC("hydraulic"),
    FLYWHEEL("flywheel"),
    DRIVE_TIRES("drive_tires");

    private final String key;

    LaunchKind(final String key) {
        this.key = key;
    }

    public String key() {
        return this.key;
    }

    public boolean hasStrengthSlider() {
        return this != DRIVE_TIRES;
    }

    public boolean hasModeAndAnimation() {
        return this == TRACK_CONTROL;
    }

    public boolean needsDriveShaft() {
        return this != TRACK_CONTROL;
    }

    public LaunchKind next() {
        final LaunchKind[] v = values();
        // Wraps around, so DRIVE_TIRES.next() returns TRACK_CONTROL.
        return v[(this.ordinal() + 1) % v.length];
    }

    public static LaunchKind byKey(final String key) {
        for (final LaunchKind kind : values()) {
            // A null or unknown key matches nothing and yields TRACK_CONTROL.
            if (kind.key.equals(key)) {
                return kind;
            }
        }
        return TRACK_CONTROL;
    }
}
