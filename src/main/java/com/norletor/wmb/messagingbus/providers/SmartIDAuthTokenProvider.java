package com.norletor.wmb.messagingbus.providers;

import org.jdeferred.Promise;

/**
 * Provides the SmartID auth token to be used by the MessagingBus.
 */
public interface SmartIDAuthTokenProvider {
    /**
     * Returns the SmartID auth token currently available, or a failed promise if no token is available.
     */
    Promise<String, Throwable, Void> getToken();
}
