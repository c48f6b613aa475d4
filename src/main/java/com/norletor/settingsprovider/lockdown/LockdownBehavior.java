package com.norletor.settingsprovider.lockdown;

/**
 * How a settings field or provider behaves while the board's settings are locked down.
 */
public enum LockdownBehavior {
    /** Shown but cannot be changed. */
    Disabled,
    /** Not shown. */
    Invisible,
    /** Shown and can still be changed. */
    Accessible,
    /** Shows the board owner's value. */
    OwnerValue;

    public int toInteger() {
        return ordinal();
    }
}
