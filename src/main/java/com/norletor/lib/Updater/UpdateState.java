package com.norletor.lib.Updater;

/**
 * What the firmware updater is doing.
 */
public enum UpdateState {
    IDLE,
    CHECKING,
    DOWNLOADING,
    INSTALLING;

    /** The state of that name, or the default for null or an unknown name. */
    public static UpdateState fromString(String value, UpdateState defaultValue) {
        if (value != null) {
            for (UpdateState state : values()) {
                if (state.name().equals(value)) {
                    return state;
                }
            }
        }
        return defaultValue;
    }
}
