/*
 * Parses ISO-8601 timestamps into Calendar objects. On API 26 and higher, java.time parsing is
 * used. Older devices fall back to SimpleDateFormat with one fixed UTC pattern, so they accept
 * fewer input forms.
 */
package com.norletor.wmb.messagingbus.util;

import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtility {
    public static Calendar parseIsoDateToCalendar(String iso8601String) throws ParseException {

        // Either branch can be called directly, for example to test the legacy path on a newer
        // device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // O is the codename for api 26
            return parseIsoDateToCalendarSDK26(iso8601String);
        }

        return parseIsoDateToCalendarLegacy(iso8601String);
    }

    public static Calendar parseIsoDateToCalendarSDK26(String iso8601String) {
        // ISO_DATE_TIME accepts an offset or zone id. Parsing into ZonedDateTime still needs one,
        // so a string without it throws an unchecked exception.
        return GregorianCalendar.from(ZonedDateTime.parse(iso8601String, DateTimeFormatter.ISO_DATE_TIME));
    }

    public static Calendar parseIsoDateToCalendarLegacy(String iso8601String) throws ParseException {
        TimeZone tz = TimeZone.getTimeZone("Etc/UTC");
        // The Z is a literal, so the legacy path only accepts the UTC form with fractional
        // seconds; offsets such as +02:00 fail with ParseException.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        Date dateTime = df.parse(iso8601String);
        Calendar cal = new GregorianCalendar();
        // The calendar's zone is UTC so its fields read the same as the input.
        cal.setTimeZone(tz);
        cal.setTimeInMillis(dateTime.getTime());

        return cal;
    }
}
