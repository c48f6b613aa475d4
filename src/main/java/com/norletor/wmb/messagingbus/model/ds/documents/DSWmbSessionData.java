/*
 * Session-level document with the logical id "wmbSession_" plus the session id. Its prefix starts
 * from sessions rather than spaces.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

public class DSWmbSessionData extends DSDocumentBase {

    public DSWmbSessionData(StompProvider stompProvider, String sessionId, String firebaseShardUrl) {
        // Session "s1" gets the logical id "wmbSession_s1".
        super(stompProvider, sessionId, "wmbSession_" + sessionId, "WmbSessionData", firebaseShardUrl);
    }

    //region Unified Repository Path Conversion Methods
    @Override
    public String getFirebasePathPrefix() {
        return DSPathUtility.buildFirebasePath("sessions", sessionId);
    }
    //endregion

}
