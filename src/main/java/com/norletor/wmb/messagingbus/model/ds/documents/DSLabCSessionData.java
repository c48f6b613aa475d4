/*
 * Session-level document with the logical id "labc_" plus the session id and a prefix built from
 * spaces, the session id and labc. It also creates activity documents that share its provider,
 * session and shard.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

public class DSLabCSessionData extends DSDocumentBase {

    public DSLabCSessionData(StompProvider stompProvider, String sessionId, String firebaseShardUrl) {
        super(stompProvider, sessionId, "labc_" + sessionId, "labCSessionData", firebaseShardUrl);
    }

    //region Unified Repository Path Conversion Methods
    @Override
    public String getFirebasePathPrefix() {
        return DSPathUtility.buildFirebasePath("spaces", sessionId, "labc");
    }
    //endregion

    public DSLabCActivity connectToActivity(String activityId) {
        // A new, unsynced object is returned on each call; it needs its own sync before set,
        // update or unset.
        return new DSLabCActivity(stompProvider, sessionId, activityId, firebaseShardUrl);
    }

    /**
     * Like connectToActivity, returns a new unsynced long-running activity on each call.
     */
    public DSLabCLongRunningActivity connectToLongRunningActivity(String activityId) {
        return new DSLabCLongRunningActivity(stompProvider, sessionId, activityId, firebaseShardUrl);
    }
}
