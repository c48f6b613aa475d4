/*
 * Bundles a session with a join response carrying ids, a shard URL and group members. Callers can
 * use the session while still reading the response details. Both values are set once, in the
 * constructor.
 */
package com.norletor.wmb.messagingbus.model.results;

import com.norletor.wmb.messagingbus.model.responses.JoinSessionResponse;
import com.norletor.wmb.messagingbus.session.WMBSession;

public class JoinSessionResult {
    private WMBSession session;
    private JoinSessionResponse joinSessionResponse;

    public JoinSessionResult(WMBSession session, JoinSessionResponse joinSessionResponse) {
        this.session = session;
        this.joinSessionResponse = joinSessionResponse;
    }

    public WMBSession getSession() {
        return session;
    }

    public JoinSessionResponse getJoinSessionResponse() {
        return joinSessionResponse;
    }
}
