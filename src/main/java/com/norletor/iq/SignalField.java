package com.norletor.iq;

/**
 * A field of AvSignal: its number in the signal's bits, the token that the AvSignal parser reads back
 * (null where there is none) and other names it takes; finds a field's value by number or by name.
 */
interface SignalField {
    int number();

    String rt();

    String[] aliases();

    static <T extends SignalField> T withNumber(T[] values, int number, T otherwise) {
        for (T value : values) {
            if (value.number() == number) {
                return value;
            }
        }
        return otherwise;
    }

    /** The value whose token or other name the text is, ignoring case; else otherwise. */
    static <T extends SignalField> T withName(T[] values, CharSequence text, T otherwise) {
        for (T value : values) {
            if (value.rt() != null && Strings.matches(text, value.rt()) || Strings.matches(text, value.aliases())) {
                return value;
            }
        }
        return otherwise;
    }
}
