package com.norletor.iq;

/**
 * Bits per audio sample of a signal, a 3-bit field of AvSignal.
 */
public enum AudioFidelity implements SignalField {
    NONE(0, null, "", 0),
    _8_BIT(1, "8bit", "8-bit", 8),
    _16_BIT(2, "16bit", "16-bit", 16),
    _20_BIT(3, "20bit", "20-bit", 20),
    _24_BIT(4, "24bit", "24-bit", 24),
    _32_BIT(5, "32bit", "32-bit", 32);

    private final int number;
    private final String rt;
    private final String display;
    private final int bits;
    private final String[] aliases;

    AudioFidelity(int number, String rt, String display, int bits, String... aliases) {
        this.number = number;
        this.rt = rt;
        this.display = display;
        this.bits = bits;
        this.aliases = aliases;
    }

    public int number() {
        return number;
    }

    /** The token that the AvSignal parser reads back, or null where there is none. */
    public String rt() {
        return rt;
    }

    public String display() {
        return display;
    }

    /** Bits per sample. */
    public int bits() {
        return bits;
    }

    public String[] aliases() {
        return aliases;
    }

    public static AudioFidelity withNumber(int number) {
        return SignalField.withNumber(values(), number, NONE);
    }

    /** The value whose token or other name the text is, ignoring case; else NONE. */
    public static AudioFidelity withName(CharSequence text) {
        return SignalField.withName(values(), text, NONE);
    }
}
