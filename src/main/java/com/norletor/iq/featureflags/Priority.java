package com.norletor.iq.featureflags;

/**
 * Who sets a feature override; a higher value wins over a lower one.
 */
public enum Priority {
    USER(0),
    ADMIN(1),
    SYSTEM(2);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
