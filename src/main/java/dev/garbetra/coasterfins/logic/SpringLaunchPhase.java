package dev.garbetra.coasterfins.logic;

/** Drive phase of a spring launch, looked up by its string key. */
public enum SpringLaunchPhase {
    READY("ready"),
    ENGAGE("engage"),
    FIRE("fire"),
    RETURNING("returning");

    private final String key;

    SpringLaunchPhase(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /**
     * A null or unknown key gives READY.
     */
    public static SpringLaunchPhase byKey(String key) {
        for (SpringLaunchPhase p : values()) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        return READY;
    }
}
