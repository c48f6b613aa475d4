/*
 * Pairs a session with a grant lifetime in seconds. Both are set in the constructor and never
 * changed afterwards, since no setters exist.
 */
package com.norletor.wmb.messagingbus.model.results;

import com.norletor.wmb.messagingbus.session.WMBSession;

public class CreateAnonymousSessionResult {
    private WMBSession session;
    private long grantTTLSeconds;

    public CreateAnonymousSessionResult(WMBSession session, long grantTTLSeconds) {
        this.session = session;
        this.grantTTLSeconds = grantTTLSeconds;
    }

    public WMBSession getSession() {
        return session;
    }

    public long getGrantTTLSeconds() {
        return grantTTLSeconds;
    }
}
