// A plain stand-in for the board's region service (the provider behind
// content://com.norletor.smartregion.data.RegionProvider), which can't be had here. It answers
// with a region whose cloud service URLs point at this machine: "region.url.<service>" in the
// platform settings store, else "region.url" (default http://127.0.0.1:8080) for every service.
package com.norletor.platformstandin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Query picks a one-row cursor by the first path segment, using the defaults shown when a setting
 * is absent; "regions" lists only the current code, and unknown paths give null. Update acts only
 * on a "region/<code>" path, then notifies that URI.
 */
public class RegionProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String kind = path.isEmpty() ? "" : path.get(0);
        switch (kind) {
            case "url": {
                String service = path.size() > 1 ? path.get(1) : "";
                return row("URL", PlatformSettings.get("region.url." + service, PlatformSettings.get("region.url", "http://127.0.0.1:8080")));
            }
            case "region":
                return row("REGION_CODE", PlatformSettings.get("region.code", "us1"));
            case "subdomain":
                return row("SUBDOMAIN_CODE", PlatformSettings.get("region.subdomain", ""));
            case "country_region":
                return row("REGION_CODE", PlatformSettings.get("region.code", "us1"));
            case "regions": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"REGION_CODE", "REGION_NAME"});
                String code = PlatformSettings.get("region.code", "us1");
                cursor.addRow(new Object[]{code, code});
                return cursor;
            }
            default:
                return null;
        }
    }

    private static Cursor row(String column, String value) {
        MatrixCursor cursor = new MatrixCursor(new String[]{column});
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    /** "region/<code>" sets the board's region. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && "region".equals(path.get(0))) {
            PlatformSettings.put("region.code", path.get(1));
            getContext().getContentResolver().notifyChange(uri, null);
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
