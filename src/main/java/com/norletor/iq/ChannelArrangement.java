package com.norletor.iq;

/**
 * A signal's audio channels, a 3-bit field of AvSignal.
 */
public enum ChannelArrangement implements SignalField {
    NONE(0, null, "", 0),
    MONO(1, "1ch", "Mono", 1, "mono"),
    STEREO(2, "2ch", "Stereo", 2, "stereo"),
    _2_1(3, "3ch", "2.1", 3, "2.1"),
    _5_1(4, "6ch", "5.1", 6, "5.1"),
    _7_1(5, "8ch", "7.1", 8, "7.1");

    private final int number;
    private final String rt;
    private final String display;
    private final int count;
    private final String[] aliases;

    ChannelArrangement(int number, String rt, String display, int count, String... aliases) {
        this.number = number;
        this.rt = rt;
        this.display = display;
        this.count = count;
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

    /** The number of channels. */
    public int count() {
        return count;
    }

    public String[] aliases() {
        return aliases;
    }

    public static ChannelArrangement withNumber(int number) {
        return SignalField.withNumber(values(), number, NONE);
    }

    /** The value whose token or other name the text is, ignoring case; else NONE. */
    public static ChannelArrangement withName(CharSequence text) {
        return SignalField.withName(values(), text, NONE);
    }
}
