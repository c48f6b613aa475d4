/*
 * Wraps a fixed token set at construction. Each getToken call returns an already-resolved promise
 * with that value, even when it is null.
 */
package com.norletor.wmb.messagingbus.providers;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class SynapseUserTokenProvider implements SmartIDAuthTokenProvider {

    private final String accessToken;

    public SynapseUserTokenProvider(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Promise<String, Throwable, Void> getToken() {
        return new DeferredObject().resolve(accessToken);
    }
}
