// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: the client of the board's advanced settings provider. Each field is a row of the
// provider at content://smart.settings.advanced.AdvancedSettingsProvider/<field> with a "value"
// column; a missing provider or row gives the caller's default.
package com.norletor.commonframework.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class AdvancedSettings {
    public static final Uri CONTENT_URI = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");

    public static final String FIELD_SHARE_DATA_USAGE = "Share usage data";
    public static final String FIELD_BOARD_NAME = "Board name";
    public static final String FIELD_WEBSERVICE_SUBDOMAIN = "Webservice subdomain";
    public static final String FIELD_SHARED_WHITEBOARD = "Enable Shared Whiteboard";
    public static final String FIELD_LIBRARY = "Enable library";
    public static final String FIELD_RETENTION_POLICY = "Retention policy";
    public static final String FIELD_UPDATE_CHANNEL = "Selected update channel";

    private AdvancedSettings() {
    }

    public static Uri buildFieldUri(String field) {
        return CONTENT_URI.buildUpon().appendPath(field).build();
    }

    private static String get(Context context, String field) {
        try (Cursor cursor = context.getContentResolver().query(buildFieldUri(field), null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndex("value");
            return index >= 0 ? cursor.getString(index) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean set(Context context, String field, String value) {
        ContentValues values = new ContentValues();
        values.put(field, value);
        try {
            return context.getContentResolver().update(CONTENT_URI, values, null, null) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean getBoolean(Context context, String field, boolean defaultValue) {
        String value = get(context, field);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    private static String getString(Context context, String field, String defaultValue) {
        String value = get(context, field);
        return value != null ? value : defaultValue;
    }

    public static boolean isShareDataUsageEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, FIELD_SHARE_DATA_USAGE, defaultValue);
    }

    public static String getBoardName(Context context, String defaultValue) {
        return getString(context, FIELD_BOARD_NAME, defaultValue);
    }

    public static String getWebserviceSubdomain(Context context, String defaultValue) {
        return getString(context, FIELD_WEBSERVICE_SUBDOMAIN, defaultValue);
    }

    public static boolean isSharedWhiteboardEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, FIELD_SHARED_WHITEBOARD, defaultValue);
    }

    public static boolean isWhiteboardLibraryEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, FIELD_LIBRARY, defaultValue);
    }

    /** One of the retention values ("For 1 week", "For 1 Month", "Indefinitely"), or null. */
    public static String getRetentionPolicyDays(Context context) {
        return get(context, FIELD_RETENTION_POLICY);
    }

    public static int getSelectedUpdateChannel(Context context, int defaultValue) {
        String value = get(context, FIELD_UPDATE_CHANNEL);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public static boolean setSelectedUpdateChannel(Context context, int channel) {
        return set(context, FIELD_UPDATE_CHANNEL, String.valueOf(channel));
    }
}
