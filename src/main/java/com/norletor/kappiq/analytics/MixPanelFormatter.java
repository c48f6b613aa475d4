/*
 * Turns dates, module types and update channels into the string values used for analytics events,
 * using static methods that share no state. The two enum formatters log a warning and return an
 * empty string for any constant their switch does not list, and a null enum argument throws
 * NullPointerException at the switch.
 */
package com.norletor.kappiq.analytics;

import android.util.Log;

import com.norletor.commonframework.ModuleType;
import com.norletor.lib.Updater.Channel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats different types of information to be used with
 * MixPanel.
 */
public final class MixPanelFormatter {

    private static final String TAG = "SYS:Mixpanel";

    /**
     * Formats the value for events that use dateTime:
     * "DateTime":"2014-10-10 Time 20:30:00.090"
     */
    public static String formatDateTime(Date date) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state, and
        // it is fixed to UTC with Locale.US so the same instant gives the same text on any device.
        final DateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd 'Time' HH:mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    public static String formatModuleType(ModuleType moduleType) {
        // Unknown deliberately maps to the same empty string as the fall-through below, but
        // without a warning, so only unlisted constants are logged.
        switch (moduleType) {
            case Enterprise:
                return "ENT";
            case Legacy:
                return "LEGACY";
            case Education:
                return "EDU";
            case Unknown:
                return "";
        }

        Log.w(TAG, "formatModuleType: unhandled moduleType " + moduleType);
        return "";
    }

    public static String formatUpdateChannel(Channel channel) {
        // The labels do not follow the constant names: ALPHA is reported as "Developer", and
        // UNKNOWN gives an empty string.
        switch (channel) {
            case STABLE:
                return "Stable";
            case BETA:
                return "Beta";
            case ALPHA:
                return "Developer";
            case UNKNOWN:
                return "";
        }

        Log.w(TAG, "formatUpdateChannel: unhandled channel " + channel);
        return "";
    }
}
