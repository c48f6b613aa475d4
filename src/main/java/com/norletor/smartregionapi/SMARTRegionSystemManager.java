/*
 * Extends the region manager with operations reserved for system callers: the constructor refuses
 * to finish unless the system check passes, and the added methods write the region, ask the
 * provider to reload, and start mapping fetches or region switches. Replies arrive through a
 * Messenger wrapping a RegionRequestHandler that holds the listeners. The messenger is attached to
 * a request only when the matching listener is already set, so a listener must be set before the
 * request. Provider results come back as enum constant names. Any failure becomes a FAILED
 * constant, with SecurityException mapped to its own constant.
 */
package com.norletor.smartregionapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.norletor.smartregionapi.IPC.RegionRequestHandler;

public class SMARTRegionSystemManager extends SMARTRegionManager implements IRegionSystemService {

    private static String TAG = "SMARTRegionSystemManager";

    private static final int ROOT_UID = 0;

    /**
     * Accepts a caller UID of root or system first; outside an incoming binder call getCallingUid
     * gives this process's own UID. Otherwise it checks this app's own package for FLAG_SYSTEM,
     * treating a failed lookup as not system.
     */
    private static boolean isSystemApp(Context context){
        int appId = Binder.getCallingUid();
        if(appId == ROOT_UID || appId == android.os.Process.SYSTEM_UID){
            return true;
        }  else {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            boolean isSystemApp = false;
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (Exception e) {
                Log.e(TAG, "App info not found: ", e);
            }
            return isSystemApp;
        }
    }

    private RegionRequestHandler handler;
    private Messenger messenger;

    /**
     * The check runs before handler and messenger are created, so a failed check throws and no
     * usable instance is returned.
     */
    public SMARTRegionSystemManager(Context context) throws SecurityException {
        super(context);
        if (!isSystemApp(context)) {
            throw new SecurityException(TAG + ": system API is not allowed in non-system app");
        }
        handler = new RegionRequestHandler();
        // One messenger is created per manager and reused for every request that asks for a reply.
        messenger = new Messenger(handler);
    }

    @Override
    public void setRequestListener(IRegionRequestListener listener) {
        handler.setRequestListener(listener);
    }

    @Override
    public void setSwitchListener(IRegionSwitchListener listener) {
        handler.setSwitchListener(listener);
    }

    @Override
    public String getRegionByCountry(String country) {
        // The country string is appended to the path as given, with no encoding or null check.
        return querySingleValue(appContext, "country_region/" + country, "REGION_CODE");
    }

    @Override
    @Deprecated
    public boolean changeRegion(String regionID){
        Log.w(TAG, "changeRegion is deprecated, please use setupRegion in OOBE or switchRegion after setup complete");
        // Delegates to setupRegion, so the result is the same at-least-one-updated-row check.
        return setupRegion(regionID);
    }

    @Override
    public boolean setupRegion(String regionID){
        // True only when the provider reports at least one updated row for "region/" plus the ID.
        return updateSingleValue("region/" + regionID);
    }

    @Override
    public boolean applyRegionMapping() {
        try {
            // The SecurityException that callMethod rethrows is caught here and reported as false,
            // like every other failure.
            return callMethodForResult("METHOD_RELOAD_MAPPING", null);
        } catch (SecurityException e) {
            Log.e(TAG, "applyRegionMapping failed: " + e);
            return false;
        }
    }

    @Override
    public boolean applyRegion() {
        try {
            return callMethodForResult("METHOD_RELOAD_REGION", null);
        } catch (SecurityException e) {
            Log.e(TAG, "applyRegion failed: " + e);
            return false;
        }
    }

    @Override
    public IRegionRequestListener.RegionResponse requestRegionMapping() {
        Bundle arg = new Bundle();
        // Without a request listener no messenger is sent, so the provider gets no channel for a
        // later reply.
        if (handler.hasRequestListener() && messenger != null)
            arg.putParcelable("RESULT_MESSENGER", messenger);
        try {
            // A missing result makes requestWithMethod return null, and valueOf then throws
            // NullPointerException; an unknown name throws IllegalArgumentException. Both end in
            // the generic catch as FAILED.
            return IRegionRequestListener.RegionResponse.valueOf(requestWithMethod("METHOD_FETCH_MAPPING", arg, "REQUEST_RESULT"));
        } catch (SecurityException e) {
            Log.e(TAG, "requestRegionMapping failed: " + e);
            return IRegionRequestListener.RegionResponse.FAILED_SECURITY_EXCEPTION;
        } catch (Exception e) {
            Log.e(TAG, "requestRegionMapping failed: " + e);
            return IRegionRequestListener.RegionResponse.FAILED;
        }
    }

    @Override
    public IRegionSwitchListener.RegionSwitchResult switchRegion(String regionID, boolean explicitUserAction) {
        Bundle args = new Bundle();
        // The explicit-action flag travels with the region ID in the same Bundle.
        args.putString("REGION_PARAMETER", regionID);
        args.putBoolean("REGION_EXPLICIT_USER_ACTION_PARAMETER", explicitUserAction);

        // As with mapping requests, the messenger is attached only when a switch listener is
        // already set.
        if (handler.hasSwitchListener() && messenger != null)
            args.putParcelable("RESULT_MESSENGER", messenger);
        try {
            // Same conversion as the mapping request: a null or unknown name falls through to
            // FAILED.
            return  IRegionSwitchListener.RegionSwitchResult
                    .valueOf(requestWithMethod("METHOD_SWITCH_REGION", args, "REGION_SWITCH_RESULT"));
        } catch (SecurityException e) {
            Log.e(TAG, "switchRegion failed: " + e);
            return IRegionSwitchListener.RegionSwitchResult.FAILED_SECURITY_EXCEPTION;
        } catch (Exception e) {
            Log.e(TAG, "switchRegion failed: " + e);
            return IRegionSwitchListener.RegionSwitchResult.FAILED;
        }
    }

}
