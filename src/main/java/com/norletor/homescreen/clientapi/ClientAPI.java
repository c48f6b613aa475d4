/*
 * Adds, removes, updates and looks up shortcut entries through the app's ContentResolver,
 * targeting the provider URIs defined in HomeScreenContract. A Where value picks the recent or
 * favourites table through getProviderUri. A ShortcutEntry becomes either column values
 * (shortcutEntryToContentValues) or an AND-joined where clause with matching arguments
 * (shortcutEntryToSelection). Each public method first checks the stored Context and catches
 * resolver exceptions, logging them under TAG. On those failures it returns a neutral value
 * instead of throwing: null, 0, false, or -1 for remove(ShortcutEntry, Where). The Context passed
 * to the constructor is the only state shared between calls.
 */
package com.norletor.homescreen.clientapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ClientAPI implements IHomeScreenAPI {
    static final String TAG = "ClientAPI";
    /**
     * Extra key that only update(String, ContentValues) adds, alongside the full merged row, to
     * carry the uri the row had before the change.
     */
    final static String OLDURI_KEY = "oldUri";

    /**
     * May be null; every public method tests it before anything else and returns its failure value
     * without touching the resolver.
     */
    Context mContext;
    public ClientAPI(Context context) {
        mContext = context;
    }

    /**
     * Maps RECENT and FAVOURITES to their table URIs; a Where value matched by neither case leaves
     * null, which every caller treats as failure.
     */
    private Uri getProviderUri(Where where) {
        Uri providerUri = null;

        switch(where) {
        case RECENT:
            providerUri = HomeScreenContract.CONTENT_URI_RECENT;
            break;
        case FAVOURITES:
            providerUri = HomeScreenContract.CONTENT_URI_FAVOURITES;
            break;
        }

        return providerUri;
    }

    /**
     * Copies each field under its column key, storing shortcutType as its getValue() number. Null
     * fields are still put as null entries, so inserts and updates write them as null instead of
     * omitting them. The preview bitmap is added only when present.
     */
    private ContentValues shortcutEntryToContentValues(ShortcutEntry shortcutEntry) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("mimeType", shortcutEntry.mimeType);
        contentValues.put("name", shortcutEntry.name);
        contentValues.put("previewUri", shortcutEntry.previewUri);
        contentValues.put("shortcutType", shortcutEntry.shortcutType.getValue());
        contentValues.put("uri", shortcutEntry.uri);

        String appPackageName;
        if(shortcutEntry.appPackage != null) {
            appPackageName = shortcutEntry.appPackage;
        } else {
            // Falls back to the calling app's own package, so every row written through this
            // method names a package.
            appPackageName = mContext.getPackageName();
        }

        contentValues.put("appPackage", appPackageName);

        contentValues.put("dateModified", shortcutEntry.dateModified);
        contentValues.put("keyUri", shortcutEntry.keyUri);

        if (shortcutEntry.previewBitmap != null) {
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 is ignored. The whole image is
            // encoded in memory and stored as a byte array under previewImage.
            shortcutEntry.previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
            contentValues.put("previewImage", imageStream.toByteArray());
        }

        return contentValues;
    }

    @Override
    public Uri insert(ShortcutEntry shortcutEntry, Where where) {
        if(mContext == null)
            return null;

        Uri providerUri = getProviderUri(where);
        if(providerUri == null)
            return null;

        ContentValues contentValues = shortcutEntryToContentValues(shortcutEntry);
        Uri returnedUri;
        try {
            // The resolver returns the new row's URI. A missing provider or a provider-side
            // exception is caught and turned into a null result.
            returnedUri = mContext.getContentResolver().insert(providerUri, contentValues);
        } catch (Exception ex) {
            Log.e(TAG, "exception inserting: ", ex);
            returnedUri = null;
        }

        return returnedUri;
    }

    @Override
    public int remove(Uri uri, Where where) {
        if(mContext == null)
            return 0;

        // A blank string is rejected so that it never becomes a selection argument.
        if(uri == null ||
                uri.toString().length() == 0 ) {
            return 0;
        }

        Uri providerUri = getProviderUri(where);
        if(providerUri == null) {
            return 0;
        }

        int returnCode;
        try {
            String[] selectionArgs = {
                    uri.toString(),
            };

            // Deletes every row in the chosen table whose uri column equals the URI's string form.
            // The count returned can exceed one when several rows share that uri.
            returnCode = mContext.getContentResolver().delete(providerUri, "uri = ?", selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "exception removing uri: ", e);
            returnCode = 0;
        }

        return returnCode;
    }

    @Override
    public int update(ShortcutEntry shortcutEntry) {
        if(mContext == null)
            return 0;

        int numUpdated;
        try {
            Uri contentUri = HomeScreenContract.CONTENT_URI_SHORTCUTS;
            ContentValues contentValues = shortcutEntryToContentValues(shortcutEntry);
            numUpdated = mContext.getContentResolver().update(contentUri, contentValues, null, null);
        } catch(Exception e) {
            Log.e(TAG, "exception updating shortcut: ", e);
            numUpdated = 0;
        }

        return numUpdated;
    }

    @Override
    public int update(String oldUriString, ContentValues contentValues) {
        if(mContext == null)
            return 0;

        int numUpdated = 0;
        try {
            //we need to get the data for the entry that is being updated
            //so we can update it, otherwise any fields that are not included
            //in the contentValues will be overwritten with null
            String[] columnNames = {
                "uri",
                "mimeType",
                "name",
                "previewUri",
                "shortcutType",
                "appPackage",
                "dateModified",
                "keyUri",
            };

            Uri shortcutUri = HomeScreenContract.CONTENT_URI_SHORTCUTS;
            String selection = "uri = ?";
            String[] selectionArgs = { oldUriString };
            // A null projection fetches all columns, so getColumnIndex can locate each listed
            // name. It returns -1 for a column the provider does not supply.
            Cursor shortcutEntryCursor = mContext.getContentResolver().query(shortcutUri, null, selection, selectionArgs, null);
            if(shortcutEntryCursor != null) {
                try {
                    ContentValues updatedContentValues = new ContentValues();

                    // Only the first matching row supplies fallback values.
                    shortcutEntryCursor.moveToFirst();
                    for(String columnName : columnNames) {
                        int columnIndex = shortcutEntryCursor.getColumnIndex(columnName);
                        if(columnName.equals("dateModified")) { // special handling required because Long/String type
                            Long dateModifiedLong = contentValues.getAsLong(columnName);
                            if(dateModifiedLong != null)
                                updatedContentValues.put(columnName, dateModifiedLong);
                            else
                                updatedContentValues.put(columnName, (columnIndex > 0) ? shortcutEntryCursor.getLong(columnIndex) : null);
                        } else if(columnName.equals("shortcutType")) { // special handling required because Integer/String type
                            Integer shortcutTypeInt = contentValues.getAsInteger(columnName);
                            if(shortcutTypeInt != null)
                                updatedContentValues.put(columnName, shortcutTypeInt);
                            else
                                updatedContentValues.put(columnName, (columnIndex > 0) ? shortcutEntryCursor.getInt(columnIndex) : null);
                        } else {
                            // Values under these keys are cast to String. A value of another type
                            // throws ClassCastException, which the outer catch turns into a result
                            // of 0.
                            String contentValueString = (String) contentValues.get(columnName);
                            if(contentValueString != null)
                                updatedContentValues.put(columnName, contentValueString);
                            else
                                updatedContentValues.put(columnName, (columnIndex > 0) ? shortcutEntryCursor.getString(columnIndex) : null);
                        }
                    }

                    updatedContentValues.put(OLDURI_KEY, oldUriString); // oldUri identifies the entry to update
                    // The count of rows changed comes from the provider; the old uri travels
                    // inside the values because no selection is passed.
                    numUpdated = mContext.getContentResolver().update(shortcutUri, updatedContentValues, null, null);
                } finally {
                    // Closing in finally releases the cursor even when building or sending the
                    // values throws.
                    shortcutEntryCursor.close();
                }
            }
        } catch(Exception e) {
            // numUpdated keeps its initial 0 here, so any failure reports no rows changed.
            Log.e(TAG, "exception updating shortcut: ", e);
        }

        return numUpdated;
    }

    @Override
    public boolean entryExists(Uri uri, Where where) {
        if(mContext == null)
            return false;

        Uri providerUri = getProviderUri(where);
        if(providerUri == null) {
            return false;
        }

        if(uri == null)
            return false;

        String uriString = uri.toString();
        if(uriString == null || uriString.length() == 0)
            return false;

        boolean exists = false;
        try {
            // A single table-qualified id column keeps the query small; only the row count is
            // used.
            String[] projection = { "shortcut.id" };

            String selection = "uri = ?";
            String[] selectionArgs = { uriString };

            Cursor cursor = mContext.getContentResolver().query(providerUri, projection, selection, selectionArgs, null);
            if(cursor != null) {
                try {
                    int numResults = cursor.getCount();
                    // Any positive count, including duplicates, means the entry exists.
                    exists = (numResults > 0);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception calling entryExists: ", ex);
        }

        return exists;
    }

    @Override
    public int remove(ShortcutEntry shortcutEntry, Where where) {
        if(mContext == null)
            return -1;

        Uri providerUri = getProviderUri(where);
        if(providerUri == null)
            return -1;

        // Stays -1 if building the selection or the delete throws.
        int removedCount = -1;
        try {
            StringBuilder selectionBuilder = new StringBuilder();
            String[] selectionArgs = shortcutEntryToSelection(shortcutEntry, selectionBuilder);
            String selection = selectionBuilder.toString();
            removedCount = mContext.getContentResolver().delete(providerUri, selection, selectionArgs);
        } catch (Exception ex) {
            Log.e(TAG, "exception remove shortcut: ", ex);
        }

        return removedCount;
    }

    /**
     * Skips null values and joins the others with " and ". Placeholder order and argument order
     * always match, which the resolver needs to bind them. For example, adding shortcutType "2"
     * and then name "Photos" gives "shortcutType=? and name=?" with arguments ["2", "Photos"].
     */
    private static void appendSelection(StringBuilder selectionBuilder, List<String> selectionArgs, String field, String value) {
        if(value != null) {
            if(selectionBuilder.length() > 0)
                selectionBuilder.append(" and ");

            selectionBuilder.append(field);
            selectionBuilder.append("=?");

            selectionArgs.add(value);
        }
    }

    /**
     * shortcutType is always added first, because String.valueOf yields a non-null string, so the
     * selection is never empty. dateModified and the preview bitmap play no part in matching.
     * Remaining fields join only when non-null, so an entry with more fields set matches fewer
     * rows.
     */
    private String[] shortcutEntryToSelection(ShortcutEntry shortcutEntry, StringBuilder selectionBuilder) {
        List<String> selectionArgs = new ArrayList<>();

        appendSelection(selectionBuilder, selectionArgs, "shortcutType", String.valueOf(shortcutEntry.shortcutType.getValue()));
        appendSelection(selectionBuilder, selectionArgs, "mimeType", shortcutEntry.mimeType);
        appendSelection(selectionBuilder, selectionArgs, "name", shortcutEntry.name);
        appendSelection(selectionBuilder, selectionArgs, "previewUri", shortcutEntry.previewUri);
        appendSelection(selectionBuilder, selectionArgs, "uri", shortcutEntry.uri);
        appendSelection(selectionBuilder, selectionArgs, "appPackage", shortcutEntry.appPackage);
        appendSelection(selectionBuilder, selectionArgs, "keyUri", shortcutEntry.keyUri);

        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
