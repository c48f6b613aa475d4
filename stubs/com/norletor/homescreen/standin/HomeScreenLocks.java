// A plain stand-in for the home screen app as a holder of file locks, which can't be had here:
// the home screen (or any other board app) holds a file through the same lock protocol that the
// app's homescreen.accessmanager speaks, so the app's own request for that file is refused until
// the home screen releases it. A test or the start command calls hold and release.
package com.norletor.homescreen.standin;

import android.content.Context;

import com.norletor.homescreen.accessmanager.AccessServiceKt;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.accessmanager.RequestReleaseResponse;

public final class HomeScreenLocks {
    private static IAccessManager holder;

    private HomeScreenLocks() {
    }

    private static synchronized IAccessManager holder(Context context) {
        if (holder == null) {
            // The home screen keeps its files: it refuses every request to give one up.
            holder = AccessServiceKt.getAccessService(context.getApplicationContext(), path -> RequestReleaseResponse.REJECTED);
        }
        return holder;
    }

    /** Locks the file for the home screen; the answer arrives once the lock broadcast is done. */
    public static void hold(Context context, String path) {
        holder(context).request(path, response -> kotlin.Unit.INSTANCE);
    }

    public static synchronized void release(String path) {
        if (holder != null) {
            holder.release(path);
        }
    }
}
