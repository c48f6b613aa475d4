/*
 * Writes the status to ContentValues and reads it back from a Cursor row through Builder. Both use
 * the same two column constants, so a written row reads back with equal fields.
 */
package com.norletor.lib.Updater;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The firmware updater's last result: the version it offers and when it last checked.
 */
public class UpdateStatus {
    static final String COLUMN_AVAILABLE_VERSION = "available_version";
    static final String COLUMN_LAST_CHECK = "last_check";

    private final String availableVersion;
    private final long lastCheck;

    private UpdateStatus(String availableVersion, long lastCheck) {
        this.availableVersion = availableVersion;
        this.lastCheck = lastCheck;
    }

    public String getAvailableVersion() {
        return availableVersion;
    }

    public long getLastCheck() {
        return lastCheck;
    }

    public void writeContentValues(ContentValues values) {
        values.put(COLUMN_AVAILABLE_VERSION, availableVersion);
        values.put(COLUMN_LAST_CHECK, lastCheck);
    }

    public static class Builder {
        private String availableVersion;
        private long lastCheck;

        public Builder() {
        }

        /** Reads the cursor's current row; absent columns keep their empty values. */
        public Builder(Cursor cursor) {
            // The cursor must already be positioned on a row when this constructor runs.
            int version = cursor.getColumnIndex(COLUMN_AVAILABLE_VERSION);
            // getColumnIndex gives -1 for an absent column. The field then keeps null for the
            // version or 0 for the last check, the same values that build gives after the empty
            // constructor.
            if (version != -1) {
                availableVersion = cursor.getString(version);
            }
            int check = cursor.getColumnIndex(COLUMN_LAST_CHECK);
            if (check != -1) {
                lastCheck = cursor.getLong(check);
            }
        }

        public UpdateStatus build() {
            return new UpdateStatus(availableVersion, lastCheck);
        }
    }
}
