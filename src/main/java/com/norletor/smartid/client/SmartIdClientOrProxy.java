package com.norletor.smartid.client;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * A source of the board account's tokens: either a client of the account manager or a proxy to
 * the board's sign-in service.
 */
public interface SmartIdClientOrProxy {
    Single<String> getAccessToken();

    Single<String> refreshAccessToken(String attemptedAccessToken);

    Single<String> getAccountId();

    Single<String> getTokenSource();

    DebugDisplayProperties getDebugDisplayProperties();

    Completable invalidateAndDeleteAccount();

    void showSignBackIn(String traceId);
}
