package com.norletor.iq;

/**
 * Whether a video input carries a usable signal, a 2-bit field of AvSignal.
 */
public enum SignalStatus {
    NO_SIGNAL(0, "No signal"),
    UNSTABLE(1, "Unstable"),
    STABLE(2, "Stable"),
    UNSUPPORTED(3, "Unsupported");

    private final int number;
    private final String display;

    SignalStatus(int number, String display) {
        this.number = number;
        this.display = display;
    }

    public int number() {
        return number;
    }

    public String display() {
        return display;
    }

    public static SignalStatus withNumber(int number) {
        return values()[number & 0x3];
    }
}
