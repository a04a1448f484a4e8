package dev.garbetra.coasterfins.logic.current;

/** Track segment drive mode. */
public enum SegmentKind {
    /**
     * CURRENT is the fallback that fromName returns for any unknown name.
     */
    CURRENT,
    LIFT;

    /** Case-insensitive parse; anything other than LIFT, including null, yields CURRENT. */
    public static SegmentKind fromName(String raw) {
        if (raw != null && raw.equalsIgnoreCase("LIFT")) return LIFT;
        return CURRENT;
    }
}
