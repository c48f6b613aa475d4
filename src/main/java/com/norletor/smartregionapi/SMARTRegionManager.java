/*
 * Reads and updates region settings held by a content provider at a fixed authority. Single values
 * come from a query of a path under the provider URI, the region list from a multi-row query,
 * updates from an empty ContentValues update, and named provider methods from ContentResolver.call
 * with results read out of the returned Bundle. Failures are logged and turned into null, an empty
 * map or false. The exception is a SecurityException from call, which is rethrown so callers can
 * report a permission failure separately.
 */
package com.norletor.smartregionapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class SMARTRegionManager implements IRegionService {
    /**
     * Each path used here is appended to this URI, e.g. getURL("id") queries "url/id" under it.
     */
    static final Uri PROVIDER_URI = Uri.parse("content://com.norletor.smartregion.data.RegionProvider");

    private static String TAG = "SMARTRegionManager";

    protected Context appContext;

    public SMARTRegionManager(Context context){
        // The application context is kept instead of the one passed in, so holding the manager
        // does not hold on to a shorter-lived context.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first row is read. The result is null when the query returns no cursor or no rows,
     * lacks the column, or throws.
     */
    static String querySingleValue(Context context, String pathEnd, String colName) {
        String result = null;
        Uri regionEntry = Uri.withAppendedPath(PROVIDER_URI, pathEnd);
        Cursor regionCursor = null;
        try {
            regionCursor = context.getContentResolver().query(regionEntry, null, null, null, null);
            if (regionCursor != null && regionCursor.moveToFirst()) {
                int valueColIndex = regionCursor.getColumnIndex(colName);
                // getColumnIndex returns -1 for an unknown column; checking first keeps getString
                // from failing on it.
                if (valueColIndex > -1)
                    result = regionCursor.getString(valueColIndex);
            }
        } catch (Exception e){
          Log.e(TAG, e.toString());
        } finally {
            if (regionCursor != null)
                regionCursor.close();
        }
        return result;
    }

    /**
     * Maps region code to localized name in cursor row order, kept by LinkedHashMap; a repeated
     * code keeps its first position but takes the later name, and if either column is missing the
     * map stays empty.
     */
    protected Map<String, String> gelLocalizedRegions() {
        Map<String, String> localizedRegionMap = new LinkedHashMap<>();

        Uri regionEntry = Uri.withAppendedPath(PROVIDER_URI, "regions");
        Cursor regionCursor = null;
        try {
            regionCursor = appContext.getContentResolver().query(regionEntry, null, null, null, null);
            if (regionCursor != null) {
                int codeColIndex = regionCursor.getColumnIndex("REGION_CODE");
                int nameColIndex = regionCursor.getColumnIndex("REGION_NAME");
                if (codeColIndex > -1 && nameColIndex > -1)
                    while (regionCursor.moveToNext()) {
                        localizedRegionMap.put(regionCursor.getString(codeColIndex), regionCursor.getString(nameColIndex));
                    }
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        } finally {
            if (regionCursor != null)
                regionCursor.close();
        }
        return localizedRegionMap;
    }

    /**
     * The change is carried entirely in the path, such as "region/" plus an ID, with empty values;
     * success means the provider reported at least one updated row, and any exception counts as
     * failure.
     */
    protected boolean updateSingleValue(String pathEnd){
        int result = 0;
        Uri regionEntry = Uri.withAppendedPath(PROVIDER_URI, pathEnd);

        try {
            result = appContext.getContentResolver().update(regionEntry, new ContentValues(), null, null);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
        return result > 0;
    }

    /**
     * SecurityException is rethrown so subclasses can map it to a dedicated result; any other
     * failure yields null.
     */
    private Bundle callMethod(String methodName, Bundle args) {
        try {
            return appContext.getContentResolver().call(PROVIDER_URI, methodName, null, args);
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * False when the call fails, returns no Bundle or the Bundle lacks CALL_RESULT, so false does
     * not tell these cases apart.
     */
    protected boolean callMethodForResult(String methodName, Bundle args) {
        Bundle result = callMethod(methodName, args);
        if (result != null && result.containsKey("CALL_RESULT"))
            return result.getBoolean("CALL_RESULT");
        return false;
    }

    /**
     * Returns null on the same failures, so callers must handle a null string.
     */
    protected String requestWithMethod(String methodName, Bundle args, String resultKey) {
        Bundle result = callMethod(methodName, args);
        if (result != null && result.containsKey(resultKey))
            return result.getString(resultKey);
        return null;
    }

    @Override
    public String getURL(String cloudServiceName) {
        // An empty or missing URL is only logged and still returned as is.
        String url = querySingleValue(appContext, "url/"+cloudServiceName, "URL");
        if (TextUtils.isEmpty(url))
            Log.w(TAG, "Empty URL was provided for "+cloudServiceName);

        return url;
    }

    @Override
    public String getRegion() {
        return querySingleValue(appContext, "region/", "REGION_CODE");
    }

    @Override
    public Map<String, String> getRegionNames() {
        return gelLocalizedRegions();
    }

    @Override
    public String getSubdomain() {
        return querySingleValue(appContext, "subdomain/", "SUBDOMAIN_CODE");
    }
}
