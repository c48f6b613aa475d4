/*
 * Sends formatted messages to android.util.Log under one tag and prefix, and drops those below a
 * minimum level. The with* setters return this so calls can be chained, and d, w and e all go
 * through log.
 */
package com.norletor.iq;

import android.util.Log;

import java.util.Locale;

/**
 * Logs formatted messages under a tag and prefix, from a minimum level up.
 */
public class LogWrapper {
    private String tag = "iQ";
    private String prefix = "";
    private int minLevel = Log.DEBUG;

    public LogWrapper withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogWrapper withPrefix(String prefix) {
        // A null prefix becomes empty, so "null" never starts a message.
        this.prefix = prefix == null ? "" : prefix;
        return this;
    }

    /** One of android.util.Log's levels. */
    public LogWrapper withMinLogLevel(int minLevel) {
        this.minLevel = minLevel;
        return this;
    }

    private void log(int level, String format, Object... args) {
        if (level >= minLevel) {
            // With no arguments the format is printed as it stands, so a literal percent sign
            // cannot make String.format throw. Locale.ROOT formats numbers the same way on every
            // device.
            Log.println(level, tag, prefix + (args.length == 0 ? format : String.format(Locale.ROOT, format, args)));
        }
    }

    public void d(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    public void w(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    public void e(String format, Object... args) {
        log(Log.ERROR, format, args);
    }
}
