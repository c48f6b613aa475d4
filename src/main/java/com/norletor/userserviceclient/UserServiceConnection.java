package com.norletor.userserviceclient;

import android.content.Context;

/**
 * The app's one connection to the board's user service, made at start.
 */
public final class UserServiceConnection {
    private static EntitlementProvider entitlementProvider;

    private UserServiceConnection() {
    }

    /** Binds to the user service once; later calls keep the first connection. */
    public static synchronized void initUserServiceConnection(Context context) {
        if (entitlementProvider == null) {
            entitlementProvider = new EntitlementProvider(context.getApplicationContext());
            EntitlementRetriever.setProvider(entitlementProvider);
        }
    }

    public static synchronized EntitlementProvider getEntitlementProvider() {
        return entitlementProvider;
    }
}
