/*
 * Keeps the session grant alive without ever returning normally: each pass refreshes it through
 * withPromiseRetry, then waits the grantTTLSeconds that response reports.
 */
package com.norletor.commonplayer.authwmbsdk

internal suspend fun WmbSession.refreshSessionGrantLoop(initialDelaySeconds: Long) {
    // A zero or negative delay refreshes immediately.
    if (initialDelaySeconds > 0) {
        delaySessionGrantRefresh(initialDelaySeconds)
    }
    while (true) {
        val response = withPromiseRetry("refresh session grant") {
            refreshSessionGrantPromise()
        }
        delaySessionGrantRefresh(response.grantTTLSeconds)
    }
}
