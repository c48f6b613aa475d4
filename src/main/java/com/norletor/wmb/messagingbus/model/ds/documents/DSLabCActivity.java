/*
 * Document for one activity in a session. Its logical id is "labcAct_" plus the activity id, and
 * its prefix is built from spaces, the session id, labc, activities and the activity id.
 */
package com.norletor.wmb.messagingbus.model.ds.documents;

import com.norletor.wmb.messagingbus.services.StompProvider;
import com.norletor.wmb.messagingbus.util.DSPathUtility;

public class DSLabCActivity extends DSDocumentBase {

    private String activityId;

    public DSLabCActivity(StompProvider stompProvider, String sessionId, String activityId, String firebaseShardUrl) {
        // Activity "a1" gets the logical id "labcAct_a1".
        super(stompProvider, sessionId, "labcAct_" + activityId, "labcActivity", firebaseShardUrl);
        this.activityId = activityId;
    }

    @Override
    public String getFirebasePathPrefix() {
        return DSPathUtility.buildFirebasePath("spaces", sessionId, "labc", "activities", activityId);
    }

}
