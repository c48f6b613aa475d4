package com.norletor.iq;

/**
 * A signal's audio encoding, a 3-bit field of AvSignal.
 */
public enum AudioEncoding implements SignalField {
    NONE(0, null, ""),
    LPCM(1, "lpcm", "LPCM", "pcm"),
    AC3(2, "ac3", "AC-3", "dolby"),
    EAC3(3, "eac3", "E-AC-3"),
    DTS(4, "dts", "DTS"),
    AAC(5, "aac", "AAC"),
    OTHER(7, null, "Other");

    private final int number;
    private final String rt;
    private final String display;
    private final String[] aliases;

    AudioEncoding(int number, String rt, String display, String... aliases) {
        this.number = number;
        this.rt = rt;
        this.display = display;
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

    public String[] aliases() {
        return aliases;
    }

    public static AudioEncoding withNumber(int number) {
        return SignalField.withNumber(values(), number, OTHER);
    }

    /** The value whose token or other name the text is, ignoring case; else OTHER. */
    public static AudioEncoding withName(CharSequence text) {
        return SignalField.withName(values(), text, OTHER);
    }
}
