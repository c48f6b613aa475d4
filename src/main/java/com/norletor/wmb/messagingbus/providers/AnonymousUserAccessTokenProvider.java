/*
 * Supplies a settable access token through the token-provider interface. It keeps the token in an
 * atomic reference so getToken sees writes made on other threads.
 */
package com.norletor.wmb.messagingbus.providers;

import com.norletor.wmb.messagingbus.exceptions.AnonymousUserAccessTokenNotSetException;

import java.util.concurrent.atomic.AtomicReference;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class AnonymousUserAccessTokenProvider implements SmartIDAuthTokenProvider {

    private AtomicReference<String> accessToken = new AtomicReference<>();

    @Override
    public Promise<String, Throwable, Void> getToken() {
        DeferredObject deferred = new DeferredObject();

        // The token is read once and the decision rests on that value. When none is set, or it was
        // set to null, the promise fails with AnonymousUserAccessTokenNotSetException.
        String token = accessToken.get();
        if (token != null) {
            deferred.resolve(token);
        } else {
            deferred.reject(new AnonymousUserAccessTokenNotSetException());
        }

        return deferred.promise();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken.set(accessToken);
    }
}
