/*
 * Callback contract for updates to an anonymous user's access token and for login success or
 * failure by user id.
 */
package com.norletor.wmb.messagingbus.listeners;

public interface AnonymousUserListener {
    void onAccessTokenUpdated(String accessToken);

    void onLoginSucceded(long anonymousUserId);

    void onLoginFailed(long anonymousUserId);
}
