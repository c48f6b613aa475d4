// A stand-in for the display maker's shared preferences helper, which can't be had here: the values
// the board's paper-care settings would hold are read from this app's preferences file "cvt_preferences".
package com.renvivex.easinote.accelerator.base.util;

import android.content.Context;

public final class CvtPreferencesUtil {
    private CvtPreferencesUtil() {}

    /** The stored text, or "" when there is none. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("cvt_preferences", Context.MODE_PRIVATE).getString(key, "");
    }
}
