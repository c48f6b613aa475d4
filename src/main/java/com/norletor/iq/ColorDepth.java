package com.norletor.iq;

/**
 * Bits per colour component of a video signal, a 2-bit field of AvSignal.
 */
public enum ColorDepth {
    _8_BIT(0, 24),
    _10_BIT(1, 30),
    _12_BIT(2, 36),
    GREATER_THAN_12_BIT(3, 48);

    private final int number;
    private final int bpp;

    ColorDepth(int number, int bpp) {
        this.number = number;
        this.bpp = bpp;
    }

    public int number() {
        return number;
    }

    /** Bits per pixel over three components. */
    public int bpp() {
        return bpp;
    }

    /** The token that the AvSignal parser reads back, e.g. "30bpp". */
    public String rt() {
        return bpp + "bpp";
    }

    public String display() {
        return this == GREATER_THAN_12_BIT ? ">12-bit" : (bpp / 3) + "-bit";
    }

    public static ColorDepth withNumber(int number) {
        return values()[number & 0x3];
    }
}
