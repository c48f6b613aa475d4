// A plain stand-in for the home screen's content provider (the board's launcher app), which can't
// be had here. It keeps the recent files and favourites that apps add through HomeScreenContract in
// an in-memory SQLite table, newest first, and answers the same queries, updates and deletes.
package com.norletor.homescreen.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norletor.homescreen.clientapi.HomeScreenContract;

public class HomeScreenProvider extends ContentProvider {
    private static final int MAX_RECENT = 20;
    private static final String TABLE = "shortcut";
    private static final String LIST = "list";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + LIST + " TEXT, uri TEXT, "
                + "mimeType TEXT, name TEXT, previewUri TEXT, shortcutType INTEGER, appPackage TEXT, "
                + "dateModified INTEGER, keyUri TEXT, previewImage BLOB)");
        return true;
    }

    /** The list a URI names, or null for the shortcuts URI, which spans both lists. */
    private static String listOf(Uri uri) {
        if (HomeScreenContract.CONTENT_URI_RECENT.equals(uri)) {
            return "recent";
        }
        if (HomeScreenContract.CONTENT_URI_FAVOURITES.equals(uri)) {
            return "favourites";
        }
        if (HomeScreenContract.CONTENT_URI_SHORTCUTS.equals(uri)) {
            return null;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String inList(String list, String selection) {
        String own = list == null ? null : LIST + " = " + DatabaseUtils.sqlEscapeString(list);
        return DatabaseUtils.concatenateWhere(own, selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, inList(listOf(uri), selection), selectionArgs, null, null,
                sortOrder != null ? sortOrder : "dateModified DESC");
    }

    /** Adding a uri that the list holds already moves it to the top with the new values. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String list = listOf(uri);
        if (list == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        row.put(LIST, list);
        if (!row.containsKey("dateModified")) {
            row.put("dateModified", System.currentTimeMillis());
        }
        db.delete(TABLE, inList(list, "uri = ?"), new String[]{values.getAsString("uri")});
        long id = db.insert(TABLE, null, row);
        if ("recent".equals(list)) {
            db.execSQL("DELETE FROM " + TABLE + " WHERE " + LIST + " = 'recent' AND id NOT IN (SELECT id FROM " + TABLE
                    + " WHERE " + LIST + " = 'recent' ORDER BY dateModified DESC, id DESC LIMIT " + MAX_RECENT + ")");
        }
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, inList(listOf(uri), selection), selectionArgs);
    }

    /** Updates the entries whose uri is the "oldUri" value, or else the "uri" value. */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        String key = row.containsKey("oldUri") ? row.getAsString("oldUri") : row.getAsString("uri");
        row.remove("oldUri");
        return db.update(TABLE, row, inList(listOf(uri), "uri = ?"), new String[]{key});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
