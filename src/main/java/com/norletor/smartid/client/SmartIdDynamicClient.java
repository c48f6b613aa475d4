/*
 * Forwards each token call to a SmartIdBoardClient created in the constructor, but only after
 * checking that the board's sign-in service component resolves on this device.
 */
package com.norletor.smartid.client;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The app's sign-in client: it goes through the board's sign-in service. Creating it throws
 * when the board has no sign-in service, and callers then fall back to working signed out.
 */
public class SmartIdDynamicClient extends SmartIdClientOrProxyBase {
    private final SmartIdBoardClient client;

    public SmartIdDynamicClient(Context context) {
        // The check runs first, so no board client is built when the service is missing; callers
        // must catch the IllegalStateException.
        if (!isBoardServiceAvailable(context)) {
            throw new IllegalStateException("No sign-in service on this board");
        }
        client = new SmartIdBoardClient(context);
    }

    static boolean isBoardServiceAvailable(Context context) {
        // The service is named by explicit package and class. resolveService returns null when no
        // installed package declares it, and SmartIdUserClient treats that same result as a guest.
        Intent intent = new Intent().setClassName(
                "com.norletor.commandservice",
                "com.norletor.smartid.client.SmartIdBoardClientService");
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    @Override
    public Single<String> getAccessToken() {
        return client.getAccessToken();
    }

    @Override
    public Single<String> refreshAccessToken(String attemptedAccessToken) {
        return client.refreshAccessToken(attemptedAccessToken);
    }

    @Override
    public Single<String> getAccountId() {
        return client.getAccountId();
    }

    @Override
    public DebugDisplayProperties getDebugDisplayProperties() {
        return client.getDebugDisplayProperties();
    }

    @Override
    public Completable invalidateAndDeleteAccount() {
        return client.invalidateAndDeleteAccount();
    }

    @Override
    public void showSignBackIn(String traceId) {
        client.showSignBackIn(traceId);
    }
}
