package com.norletor.bindings.whiteboard.settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Accessor for iQ's advanced settings application.
 */
public class iQAdvancedSettingsProvider {
    private static final String LOG_TAG = "Whiteboard";
    /**
     * Each setting name is appended as one path segment. appendPath encodes it, so the spaces in
     * "Enable Pressure Sensitive Pen" survive.
     */
    private static final Uri ADVANCED_SETTINGS_URI = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");

    Context _appContext;

    public iQAdvancedSettingsProvider(Context applicationContext) {
        _appContext = applicationContext;
    }

    /**
     * Get the value for a specific setting or return the defaultValue if it is not defined.
     *
     * @param settingName  The name of the setting to return a value for.
     * @param defaultValue The default value, if the named setting is not defined.
     * @return The value from the named setting, or the default value.
     */
    public boolean getBooleanSetting(String settingName, boolean defaultValue) {
        // parseBoolean gives true only for "true" in any letter case. Any other stored text yields
        // false, not the default.
        return Boolean.parseBoolean(getStringSetting(settingName, ((Boolean) defaultValue).toString()));
    }

    /**
     * Get the value for a specific setting or return the defaultValue if it is not defined.
     *
     * @param settingName  The name of the setting to return a value for.
     * @param defaultValue The default value, if the named setting is not defined.
     * @return The value from the named setting, or the default value.
     */
    public float getFloatSetting(String settingName, float defaultValue) {
        // A stored value that isn't a valid float makes parseFloat throw NumberFormatException,
        // which is not caught here.
        return Float.parseFloat(getStringSetting(settingName, ((Float) defaultValue).toString()));
    }

    /**
     * Get the value for a specific setting or return the defaultValue if it is not defined.
     *
     * @param settingName  The name of the setting to return a value for.
     * @param defaultValue The default value, if the named setting is not defined.
     * @return The value from the named setting, or the default value.
     */
    public int getIntegerSetting(String settingName, int defaultValue) {
        // A stored value that isn't a valid int makes parseInt throw NumberFormatException, which
        // is not caught here.
        return Integer.parseInt(getStringSetting(settingName, ((Integer) defaultValue).toString()));
    }

    /**
     * Get the value for a specific setting or return the defaultValue if it is not defined.
     *
     * @param settingName  The name of the setting to return a value for.
     * @param defaultValue The default value, if the named setting is not defined.
     * @return The value from the named setting, or the default value.
     */
    public String getStringSetting(String settingName, String defaultValue) {
        // The provider is queried on every call, with no caching. The default is returned for a
        // null cursor, no rows, no "value" column or a null value. Only the first row is read.
        Uri uri = ADVANCED_SETTINGS_URI.buildUpon().appendPath(settingName).build();
        Cursor cursor = null;
        try {
            cursor = _appContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return defaultValue;
            }
            if (cursor.moveToFirst() == false) {
                return defaultValue;
            }
            int col = cursor.getColumnIndex("value");
            if (col < 0) {
                return defaultValue;
            }
            if (cursor.isNull(col)) {
                return defaultValue;
            }
            return cursor.getString(col);
        } catch (Exception e) {
            android.util.Log.d(LOG_TAG, String.format("Unable to access AdvancedSettingsProvider, %s", e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return defaultValue;
    }

}
