package com.norletor.iq;

/**
 * A video signal's colour space, a 3-bit field of AvSignal.
 */
public enum ColorSpace implements SignalField {
    BT709(0, "bt709", "BT.709", "rec709"),
    BT601(1, "bt601", "BT.601", "rec601"),
    BT2020(2, "bt2020", "BT.2020", "rec2020"),
    DCI_P3(3, "dcip3", "DCI-P3", "p3"),
    ADOBE_RGB(4, "adobergb", "Adobe RGB"),
    OTHER(7, null, "Other");

    private final int number;
    private final String rt;
    private final String display;
    private final String[] aliases;

    ColorSpace(int number, String rt, String display, String... aliases) {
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

    public static ColorSpace withNumber(int number) {
        return SignalField.withNumber(values(), number, OTHER);
    }

    /** The value whose token or other name the text is, ignoring case; else OTHER. */
    public static ColorSpace withName(CharSequence text) {
        return SignalField.withName(values(), text, OTHER);
    }
}
