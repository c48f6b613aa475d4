package com.norletor.settingsprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

/**
 * Board users and field values as they travel between the users' settings providers.
 */
public final class SettingsProviderUtils {
    public static final int DEFAULT_USER_ID = 0;
    public static final int ALL_USERS_ID = -1;
    private static final int PER_USER_RANGE = 100000;

    private SettingsProviderUtils() {
    }

    public static boolean isCurrentUser(int userId) {
        return Process.myUid() / PER_USER_RANGE == userId;
    }

    public static boolean isDefaultUser() {
        return isCurrentUser(DEFAULT_USER_ID);
    }

    /** The same URI addressed to another user's provider ("content://<user>@authority/..."). */
    public static Uri updateUriForUser(Uri uri, int userId) {
        String authority = uri.getEncodedAuthority();
        int at = authority.indexOf('@');
        if (at >= 0) {
            authority = authority.substring(at + 1);
        }
        return uri.buildUpon().encodedAuthority(userId + "@" + authority).build();
    }

    /** Reads a value cell as the field's type gives it; an unknown type reads as text. */
    public static Object readTypeFromCursor(Cursor cursor, FieldInfo.Type type, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == FieldInfo.Type.Boolean) {
            return cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER ? cursor.getInt(index) != 0
                    : Boolean.parseBoolean(cursor.getString(index));
        }
        if (type == FieldInfo.Type.Number) {
            return cursor.getLong(index);
        }
        return cursor.getString(index);
    }

    /** The "value" row of an update for a field. */
    public static ContentValues buildFieldContentValues(Object value) {
        ContentValues values = new ContentValues();
        if (value == null) {
            values.putNull("value");
        } else if (value instanceof Boolean) {
            values.put("value", (Boolean) value);
        } else if (value instanceof Number) {
            values.put("value", ((Number) value).longValue());
        } else {
            values.put("value", value.toString());
        }
        return values;
    }
}
