package com.norletor.iq;

/**
 * A video signal's chroma subsampling, a 2-bit field of AvSignal.
 */
public enum ChromaSubsampling implements SignalField {
    _444(0, "4:4:4", "4:4:4", "444"),
    _422(1, "4:2:2", "4:2:2", "422"),
    _420(2, "4:2:0", "4:2:0", "420"),
    OTHER(3, "other", "Other");

    private final int number;
    private final String rt;
    private final String display;
    private final String[] aliases;

    ChromaSubsampling(int number, String rt, String display, String... aliases) {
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

    public static ChromaSubsampling withNumber(int number) {
        return SignalField.withNumber(values(), number, OTHER);
    }

    /** The value whose token or other name the text is, ignoring case; else OTHER. */
    public static ChromaSubsampling withName(CharSequence text) {
        return SignalField.withName(values(), text, OTHER);
    }
}
