package com.norletor.iq;

/**
 * A video signal's refresh rate, a 4-bit field of AvSignal; frequencies are in mHz.
 */
public enum RefreshRate {
    NONE(0, 0),
    _25_Hz(1, 25000),
    _30_Hz(2, 30000),
    _50_Hz(3, 50000),
    _60_Hz(4, 60000),
    OTHER_LESS_THAN_60_Hz(5, 0),
    OTHER_GREATER_THAN_60_Hz(6, 0),
    DYNAMIC(7, 0);

    private final int number;
    private final int frequency;

    RefreshRate(int number, int frequency) {
        this.number = number;
        this.frequency = frequency;
    }

    public int number() {
        return number;
    }

    /** mHz; 0 where the rate is not one fixed value. */
    public int frequency() {
        return frequency;
    }

    /** Compares by rate; the rates without one fixed value sit below or above 60 Hz. */
    private int rank() {
        switch (this) {
            case OTHER_LESS_THAN_60_Hz:
                return 55000;
            case OTHER_GREATER_THAN_60_Hz:
            case DYNAMIC:
                return 120000;
            default:
                return frequency;
        }
    }

    public boolean greaterThan(RefreshRate other) {
        return rank() > other.rank();
    }

    public boolean lessThan(RefreshRate other) {
        return rank() < other.rank();
    }

    public String display() {
        switch (this) {
            case NONE:
                return "";
            case OTHER_LESS_THAN_60_Hz:
                return "<60Hz";
            case OTHER_GREATER_THAN_60_Hz:
                return ">60Hz";
            case DYNAMIC:
                return "VRR";
            default:
                return (frequency / 1000) + "Hz";
        }
    }

    public static RefreshRate withNumber(int number) {
        for (RefreshRate rate : values()) {
            if (rate.number == number) {
                return rate;
            }
        }
        return NONE;
    }
}
