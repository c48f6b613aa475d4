// A plain stand-in for the board's advanced settings provider (a system app), which can't be had
// here. It answers content://smart.settings.advanced.AdvancedSettingsProvider/<field> with a
// one-row "value" cursor from the platform settings store (key "advanced.<field>"), stores
// updates there and tells the field's observers.
package com.norletor.platformstandin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norletor.commonframework.provider.AdvancedSettings;

public class AdvancedSettingsProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String value = PlatformSettings.get("advanced." + uri.getLastPathSegment(), null);
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (String field : values.keySet()) {
            Object value = values.get(field);
            PlatformSettings.put("advanced." + field, value == null ? null : value.toString());
            getContext().getContentResolver().notifyChange(AdvancedSettings.buildFieldUri(field), null);
        }
        return values.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
