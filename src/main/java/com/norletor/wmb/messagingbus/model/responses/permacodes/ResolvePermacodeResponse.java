/*
 * Response holding one session id, exposed through its getter only.
 */
package com.norletor.wmb.messagingbus.model.responses.permacodes;

public class ResolvePermacodeResponse {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
