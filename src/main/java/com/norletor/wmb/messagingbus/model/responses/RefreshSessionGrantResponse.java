/*
 * Pairs a session id with a grant lifetime in seconds, which reads 0 when unset.
 */
package com.norletor.wmb.messagingbus.model.responses;

public class RefreshSessionGrantResponse {
    private String sessionId;
    private long grantTTLSeconds;

    public String getSessionId() {
        return sessionId;
    }

    public long getGrantTTLSeconds() {
        return grantTTLSeconds;
    }
}
