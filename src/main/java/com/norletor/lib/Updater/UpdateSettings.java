/*
 * Reads and writes updater settings, mostly through a content provider whose URIs are built once
 * in the static initializer. The selected channel instead goes through AdvancedSettings. Each
 * getter queries one URI, reads the first row from column 0 or from a named column, closes the
 * cursor in a finally block, and returns a default when the cursor is null or empty or the column
 * is missing. Setters put a single value into ContentValues under the matching key and call
 * update. Channel reads chain their fallbacks: an UNKNOWN selected channel defers to the system
 * channel, which replaces UNKNOWN with STABLE, so getSelectedChannel never returns UNKNOWN.
 */
package com.norletor.lib.Updater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SysProperties;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.provider.AdvancedSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UpdateSettings {

    /**
     * This authority is the base for every URI below except SELECTED_CHANNEL_URI.
     */
    public static final String UPDATER_PROVIDER_AUTHORITY = "com.norletor.kappsystemupdater.updater_provider";
    public static final Uri UPDATER_PROVIDER_URI = Uri.parse("content://" + UPDATER_PROVIDER_AUTHORITY);
    public static final Uri SELECTED_CHANNEL_URI;
    public static final Uri AUTO_UPDATE_ENABLED_URI;
    public static final Uri AUTO_UPDATE_DELAY_URI;
    public static final Uri SYSTEM_CHANNEL_URI;
    public static final Uri PART_NUMBER_HW_REV_URI;
    public static final Uri UPDATER_STATE_URI;
    public static final Uri UPDATER_STATUS_URI;
    public static final Uri DAY_ONE_STATUS_URI;
    public static final Uri FIRMWARE_LIST_URI;
    public static final Uri FIRMWARE_VERSIONS_URI;

    /**
     * Each key is both the last path segment of its URI and, in the setters, the column name put
     * into ContentValues.
     */
    public static final String SELECTED_CHANNEL_KEY = "Channel";
    public static final String AUTO_UPDATE_ENABLED_KEY = "AutoUpdateEnabled";
    public static final String AUTO_UPDATE_DELAY_KEY = "AutoUpdateDelay";
    public static final String SYSTEM_CHANNEL_KEY = "SystemUpdateChannel";
    public static final String PART_NUMBER_HW_REV_KEY = "PartNumberHwKey";
    public static final String UPDATER_STATE_KEY = "UpdaterState";
    public static final String UPDATER_STATUS_KEY = "UpdaterStatus";
    public static final String DAY_ONE_STATUS_KEY = "DayOneUpdateStatus";
    public static final String FIRMWARE_LIST_KEY = "FirmwareList";
    public static final String FIRMWARE_VERSIONS_KEY = "FirmwareVersions";

    /**
     * These are the column names for provider rows; this class reads only COLUMN_REQUIRED,
     * COLUMN_FIRMWARE_ID and COLUMN_FIRMWARE_VERSION, looking each one up by name.
     */
    public static final String COLUMN_CHECK_UPDATE_TIME = "check_update_time";
    public static final String COLUMN_CHECK_UPDATE_STATUS = "check_update_status";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_PREVIOUS_STATE = "prev_state";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_SYSTEM_VERSION = "system_version";
    public static final String COLUMN_PROGRESS = "progress";
    public static final String COLUMN_REQUIRED = "required";
    public static final String COLUMN_FIRMWARE_VERSION = "firmware_version";
    public static final String COLUMN_FIRMWARE_VERSIONS = "firmware_versions";
    public static final String COLUMN_FIRMWARE_ID = "firmware_id";

    private static final String TAG = "UpdateSettings";
    static {
        // This URI alone comes from AdvancedSettings.buildFieldUri instead of being appended to
        // UPDATER_PROVIDER_URI.
        SELECTED_CHANNEL_URI = AdvancedSettings.buildFieldUri(SELECTED_CHANNEL_KEY);
        // Every other URI is UPDATER_PROVIDER_URI with its key appended as a single path segment.
        AUTO_UPDATE_ENABLED_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, AUTO_UPDATE_ENABLED_KEY);
        AUTO_UPDATE_DELAY_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, AUTO_UPDATE_DELAY_KEY);
        SYSTEM_CHANNEL_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, SYSTEM_CHANNEL_KEY);
        PART_NUMBER_HW_REV_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, PART_NUMBER_HW_REV_KEY);
        UPDATER_STATE_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, UPDATER_STATE_KEY);
        UPDATER_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, UPDATER_STATUS_KEY);
        DAY_ONE_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, DAY_ONE_STATUS_KEY);
        FIRMWARE_LIST_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, FIRMWARE_LIST_KEY);
        FIRMWARE_VERSIONS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, FIRMWARE_VERSIONS_KEY);
    }

    /**
     * The class exposes only static members; the protected constructor still lets it be
     * subclassed.
     */
    protected UpdateSettings() {
    }

    public static Channel getSelectedChannel(Context context) {
        // UNKNOWN's integer is passed as the default, so an unset value is read like UNKNOWN and
        // falls through to the system channel.
        Channel selectedChannel = Channel.fromInteger(
                AdvancedSettings.getSelectedUpdateChannel(context, Channel.UNKNOWN.getIntegerValue()));
        if (selectedChannel == Channel.UNKNOWN) {
            Log.d(TAG, "Selected channel is UNKNOWN. Use system channel");
            selectedChannel = getSystemChannel(context);
        }

        Log.d(TAG, "selectedChannel " + selectedChannel);
        return selectedChannel;
    }

    public static boolean setSelectedChannel(Context context, Channel channel) {
        boolean res = false;
        // UNKNOWN is refused and false is returned without writing; otherwise the result is
        // whatever AdvancedSettings reports.
        if (channel != Channel.UNKNOWN) {
            res = AdvancedSettings.setSelectedUpdateChannel(context, channel.getIntegerValue());
        } else {
            Log.w(TAG, "Can't set selected channel to UNKNOWN");
        }
        return res;
    }

    public static Channel getSystemChannel(Context context) {
        Channel systemChannel = Channel.UNKNOWN;
        // Only column 0 of the first row is read. A null cursor, an empty cursor and a value that
        // decodes to UNKNOWN all end as STABLE below.
        Cursor cursor = context.getContentResolver().query(SYSTEM_CHANNEL_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    systemChannel = Channel.fromInteger(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }
        if (systemChannel == Channel.UNKNOWN) {
            systemChannel = Channel.STABLE;
            Log.d(TAG, "System channel is UNKNOWN. Using STABLE");
        }
        Log.d(TAG, "systemChannel " + systemChannel);
        return systemChannel;
    }

    public static boolean setSystemChannel(Context context, Channel channel) {
        boolean res = false;
        // UNKNOWN is rejected so that the system channel is never stored as unknown.
        if (channel != Channel.UNKNOWN) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SYSTEM_CHANNEL_KEY, channel.getIntegerValue());
            context.getContentResolver().update(SYSTEM_CHANNEL_URI, contentValues, null, null);
            // True means only that update was called; the affected-row count is not checked,
            // unlike in setUpdaterStatus.
            res = true;
            Log.d(TAG, "setSystemChannel " + channel);
        } else {
            Log.w(TAG, "Can't set system channnel to UNKNOWN");
        }
        return res;
    }

    public static int getPartNumberAndHwRev(Context context) {
        Cursor cursor = context.getContentResolver().query(PART_NUMBER_HW_REV_URI, null, null, null, null);
        // Zero is returned when there is no cursor or no row, so a missing value cannot be told
        // apart from a stored zero.
        int partAndRev = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    partAndRev = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return partAndRev;
    }

    public static int getAutoUpdateDelay(Context context, int defaultDelay) {
        int delay = defaultDelay;
        Cursor cursor = null;
        // The query and the read sit inside try, so an IllegalArgumentException is logged and
        // defaultDelay is returned. For example, a defaultDelay of 30 with an empty result yields
        // 30.
        try {
            cursor = context.getContentResolver().query(AUTO_UPDATE_DELAY_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                delay = cursor.getInt(0);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed read auto update delay: ", e);
        } finally {
            // The cursor is closed here because the query itself is inside the try and may never
            // assign it.
            if (cursor != null) {
                cursor.close();
            }
        }
        return delay;
    }

    public static boolean setAutoUpdateDelay(Context context, int delay) {
        boolean res = false;
        try {
            // The capacity is 1 because exactly one entry is stored. True means update returned
            // without an IllegalArgumentException, not that a row changed.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(AUTO_UPDATE_DELAY_KEY, delay);
            context.getContentResolver().update(AUTO_UPDATE_DELAY_URI, contentValues, null, null);
            res = true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed set enable auto update: ", e);
        }
        return res;
    }

    public static boolean isEnableAutoUpdate(Context context) {
        // Auto update counts as enabled unless a row says otherwise.
        boolean enableAutoUpdate = true;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AUTO_UPDATE_ENABLED_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The value is read as a string and parsed with Boolean.parseBoolean, so only a
                // case-insensitive "true" gives true. For example, "TRUE" gives true, while "1" or
                // a null column gives false.
                enableAutoUpdate = Boolean.parseBoolean(cursor.getString(0));
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed read enable auto update: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return enableAutoUpdate;
    }

    public static boolean setEnableAutoUpdate(Context context, boolean enable) {
        boolean res = false;
        try {
            ContentValues contentValues = new ContentValues(1);
            // The boolean is stored through ContentValues; the reader above parses column 0 as a
            // string.
            contentValues.put(AUTO_UPDATE_ENABLED_KEY, enable);
            context.getContentResolver().update(AUTO_UPDATE_ENABLED_URI, contentValues, null, null);
            res = true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed set enable auto update: ", e);
        }
        return res;
    }

    public static UpdateState getUpdaterState(Context context, UpdateState defaultUpdateState) {
        Cursor cursor = context.getContentResolver().query(UPDATER_STATE_URI, null, null, null, null);
        UpdateState updateState = defaultUpdateState;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final String val = cursor.getString(0);
                    // The caller's default is passed to UpdateState.fromString as well as being
                    // used when there is no row.
                    updateState = UpdateState.fromString(val, defaultUpdateState);
                }
            } finally {
                cursor.close();
            }
        }
        return updateState;
    }

    public static UpdateStatus getUpdaterStatus(Context context) {
        UpdateStatus updateStatus = null;
        Cursor cursor = context.getContentResolver().query(UPDATER_STATUS_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The Builder reads its fields from the cursor while it is positioned on the
                    // first row, so it must be built before the finally closes the cursor.
                    updateStatus = new UpdateStatus.Builder(cursor).build();
                }
            } finally {
                cursor.close();
            }
        }
        if (updateStatus == null) {
            // With no cursor or no row, a status built from an empty Builder is returned instead
            // of null.
            updateStatus = new UpdateStatus.Builder().build();
        }
        return updateStatus;
    }

    public static boolean setUpdaterStatus(Context context, UpdateStatus updateStatus) {
        ContentValues contentValues = new ContentValues();
        // UpdateStatus serializes its own fields, and a null updateStatus throws here. True only
        // when the provider reports at least one updated row.
        updateStatus.writeContentValues(contentValues);
        return context.getContentResolver().update(UPDATER_STATUS_URI, contentValues, null, null) != 0;
    }

    public static boolean isDayOneUpdateRequired(Context context) {
        boolean required = false;
        Cursor cursor = context.getContentResolver().query(DAY_ONE_STATUS_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(COLUMN_REQUIRED);
                    if (index != -1) {
                        String val = cursor.getString(index);
                        // Only the exact lowercase string "true" counts, unlike the
                        // case-insensitive parse in isEnableAutoUpdate. A missing row or column
                        // leaves this false.
                        required = Boolean.TRUE.toString().equals(val);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return required;
    }

    /**
     * @param context
     * @return list of firmware ids.
     */
    public static Collection<Integer> getFirmwareList(Context context) {
        // Every row's firmware_id is added in cursor order, duplicates included. Rows are skipped
        // only when the column is absent. The result is an empty list, not null, when nothing is
        // found.
        Collection<Integer> firmwareList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(FIRMWARE_LIST_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getColumnIndex(COLUMN_FIRMWARE_ID);
                        if (index != -1) {
                            firmwareList.add(cursor.getInt(index));
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return firmwareList;
    }

    /**
     * @param context
     * @param classType class type of firmware ids
     * @return list of firmware ids.
     */
    public static Collection<Integer> getFirmwareList(Context context, int classType) {
        // The list is created only on the first match. With no matches, the shared immutable
        // Collections.emptyList is returned, so callers must not add to the result.
        Collection<Integer> firmwareList = null;
        Collection<Integer> fullFirmwareList = getFirmwareList(context);
        for (int firmwareId : fullFirmwareList) {
            // Ids whose FirmwareIds.getClassType equals classType are kept in the order the full
            // list returned them.
            if (FirmwareIds.getClassType(firmwareId) == classType) {
                if (firmwareList == null) {
                    firmwareList = new ArrayList<>();
                }
                firmwareList.add(firmwareId);
            }
        }
        if (firmwareList != null) {
            return firmwareList;
        }

        return Collections.<Integer>emptyList();
    }

    /**
     * @param context
     * @param firmwareId id of firmware
     * @return version of firmware or null
     */
    public static String getFirmwareVersion(Context context, int firmwareId) {
        // The id goes in as the only selection argument with a null selection, so the provider
        // decides how to match it. Only the first row's version is read, giving null when there is
        // no row or column.
        Cursor cursor = context.getContentResolver().query(
                FIRMWARE_VERSIONS_URI, null, null,
                new String[] {String.valueOf(firmwareId)}, null);
        String version = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(COLUMN_FIRMWARE_VERSION);
                    if (index != -1) {
                        version = cursor.getString(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return version;
    }

    /**
     * @param context
     * @param firmwareIds list of firmware Ids
     * @return map key - firmware id, value - firmware version,
     *         if firmwareIds is null or empty no ids are passed to the query.
     */
    public static Map<Integer, String> getFirmwareVersions(Context context,
            Collection<Integer> firmwareIds) {
        Map<Integer, String> firmwareVersions = new HashMap<>();
        String[] selectionArgs = null;
        if (firmwareIds != null && !firmwareIds.isEmpty()) {
            // Each id becomes a string argument in iteration order; for example, ids [3, 7] become
            // {"3", "7"}.
            selectionArgs = new String[firmwareIds.size()];
            int i = 0;
            for (Integer firmwareId : firmwareIds) {
                selectionArgs[i++] = String.valueOf(firmwareId);
            }
        }
        Cursor cursor = context.getContentResolver().query(
                FIRMWARE_VERSIONS_URI, null, null, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int idIndex = cursor.getColumnIndex(COLUMN_FIRMWARE_ID);
                        int verIndex = cursor.getColumnIndex(COLUMN_FIRMWARE_VERSION);
                        // Rows missing either column are skipped. A later row with the same id
                        // overwrites the earlier entry in the HashMap.
                        if (idIndex != -1 && verIndex != -1) {
                            firmwareVersions.put(cursor.getInt(idIndex), cursor.getString(verIndex));
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return firmwareVersions;
    }

    public static boolean isEnableAutoFirmwareRecovery(Context context) {
        // The value is read from a persistent system property and defaults to true when unset; the
        // setter below writes the same key.
        return SysProperties.getBoolean("persist.auto.fw.recovery", true);
    }

    public static boolean setEnableAutoFirmwareRecovery(Context context, boolean enabled) {
        // The result is whatever SysProperties.setBoolean reports for the write.
        return SysProperties.setBoolean("persist.auto.fw.recovery", enabled);
    }

    public static boolean isUpdateDisabled(Context context) {
        // Only the value 1 means disabled. A missing setting defaults to 0, which leaves updates
        // enabled.
        return Settings.System.getInt(context.getContentResolver(), "disable.update.and.welcome", 0) == 1;
    }
}
