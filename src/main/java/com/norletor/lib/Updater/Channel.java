package com.norletor.lib.Updater;

/**
 * The firmware update channel that a board follows, stored by its integer value.
 */
public enum Channel {
    UNKNOWN(-1),
    STABLE(0),
    BETA(1),
    ALPHA(2);

    private final int integerValue;

    Channel(int integerValue) {
        this.integerValue = integerValue;
    }

    public int getIntegerValue() {
        return integerValue;
    }

    /** UNKNOWN for a value that names no channel. */
    public static Channel fromInteger(int value) {
        for (Channel channel : values()) {
            if (channel.integerValue == value) {
                return channel;
            }
        }
        return UNKNOWN;
    }
}
