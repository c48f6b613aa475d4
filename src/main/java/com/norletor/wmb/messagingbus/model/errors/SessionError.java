/*
 * A session-scoped error that adds a session id and a discriminator to the base code and message.
 * Each constructor resets the type to Session after the parent constructor has set General.
 */
package com.norletor.wmb.messagingbus.model.errors;

public class SessionError extends WmbError{
    private String sessionId;
    private String discriminator;

    public SessionError() {
        errorType = ErrorType.Session;
    }

    public SessionError(String errorCode, String sessionId, String discriminator, String message) {
        super(errorCode, message);
        this.sessionId = sessionId;
        this.discriminator = discriminator;
        errorType = ErrorType.Session;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDiscriminator() {
        return discriminator;
    }
}
