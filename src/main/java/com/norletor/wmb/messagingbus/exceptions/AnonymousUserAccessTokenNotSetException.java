/*
 * Unchecked WmbException with a fixed message saying the anonymous user access token is not set.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class AnonymousUserAccessTokenNotSetException extends WmbException {
    public AnonymousUserAccessTokenNotSetException() {
        super("Anonymous user access token not set");
    }
}
