/*
 * Document for one long-running activity in a session. Its logical id is "labcLongAct_" plus the
 * activity id, and its prefix is built from spaces, the session id, labc, longRunningActivities
 * and the activity id.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

public class DSLabCLongRunningActivity extends DSDocumentBase {

    private String activityId;

    public DSLabCLongRunningActivity(StompProvider stompProvider, String sessionId, String activityId, String firebaseShardUrl) {
        // Activity "a1" gets the logical id "labcLongAct_a1".
        super(stompProvider, sessionId, "labcLongAct_" + activityId, "labcLongRunningActivity", firebaseShardUrl);
        this.activityId = activityId;
    }

    @Override
    public String getFirebasePathPrefix() {
        return DSPathUtility.buildFirebasePath("spaces", sessionId, "labc", "longRunningActivities", activityId);
    }

}
