/*
 * Session-level document with the logical id "lsd_" plus the session id and a prefix built from
 * spaces and the session id.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

public class DSLumioSessionData extends DSDocumentBase {

    public DSLumioSessionData(StompProvider stompProvider, String sessionId, String firebaseShardUrl) {
        // Session "s1" gets the logical id "lsd_s1".
        super(stompProvider, sessionId, "lsd_" + sessionId, "LumioSessionData", firebaseShardUrl);
    }

    //region Unified Repository Path Conversion Methods
    @Override
    public String getFirebasePathPrefix() {
        return DSPathUtility.buildFirebasePath("spaces", sessionId);
    }
    //endregion

}
