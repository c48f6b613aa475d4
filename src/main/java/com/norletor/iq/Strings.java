package com.norletor.iq;

import java.util.Locale;

/**
 * Text helpers for parsing signal descriptions.
 */
public final class Strings {
    private Strings() {
    }

    /** True for null, empty or blank text. */
    public static boolean isNothing(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** True when the text equals one of the options, ignoring case. */
    public static boolean matches(CharSequence text, String... options) {
        if (text == null) {
            return false;
        }
        String value = text.toString();
        for (String option : options) {
            if (option.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public static String toLowerCase(CharSequence text) {
        return text.toString().toLowerCase(Locale.ROOT);
    }
}
