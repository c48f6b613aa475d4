package com.norletor.iq;

/**
 * A signal's audio sample rate, a 3-bit field of AvSignal; frequencies are in Hz.
 */
public enum SampleRate implements SignalField {
    NONE(0, null, "", 0),
    _8_kHz(1, "8khz", "8 kHz", 8000),
    _16_kHz(2, "16khz", "16 kHz", 16000),
    _22_05_kHz(3, "22.05khz", "22.05 kHz", 22050),
    _32_kHz(4, "32khz", "32 kHz", 32000),
    _44_1_kHz(5, "44.1khz", "44.1 kHz", 44100),
    _48_kHz(6, "48khz", "48 kHz", 48000),
    _96_kHz(7, "96khz", "96 kHz", 96000);

    private final int number;
    private final String rt;
    private final String display;
    private final int frequency;
    private final String[] aliases;

    SampleRate(int number, String rt, String display, int frequency, String... aliases) {
        this.number = number;
        this.rt = rt;
        this.display = display;
        this.frequency = frequency;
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

    /** Samples per second. */
    public int frequency() {
        return frequency;
    }

    public String[] aliases() {
        return aliases;
    }

    public static SampleRate withNumber(int number) {
        return SignalField.withNumber(values(), number, NONE);
    }

    /** The value whose token or other name the text is, ignoring case; else NONE. */
    public static SampleRate withName(CharSequence text) {
        return SignalField.withName(values(), text, NONE);
    }
}
