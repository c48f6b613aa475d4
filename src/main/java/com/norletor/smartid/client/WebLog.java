package com.norletor.smartid.client;

import timber.log.Timber;

/**
 * Logs the sign-in client's web requests.
 */
public class WebLog {
    public void log(String message) {
        Timber.d("SmartId web: %s", message);
    }
}
