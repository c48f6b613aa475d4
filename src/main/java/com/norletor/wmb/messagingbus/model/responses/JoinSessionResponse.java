/*
 * Read-only data for a joined session: its plain and encoded ids, the creator's user id, a
 * connection id, a shard URL, a database name, the group members and a user token. No constructor
 * or setters are declared.
 */
package com.norletor.wmb.messagingbus.model.responses;

import com.norletor.wmb.messagingbus.model.UserInfo;

import java.util.List;

public class JoinSessionResponse {
    private String sessionId;
    private String encodedSessionId;
    private String creatorUserId;
    private String connectionId;
    private String shardUrl;
    private String databaseName;
    private List<UserInfo> groupMembers;
    /**
     * A primitive long, so an absent value reads as 0 rather than null.
     */
    private long grantTTLSeconds;
    private String synapseUserToken;

    public String getSessionId() {
        return sessionId;
    }

    public String getEncodedSessionId() {
        return encodedSessionId;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getShardUrl() {
        return shardUrl;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public List<UserInfo> getGroupMembers() {
        return groupMembers;
    }

    public long getGrantTTLSeconds() {
        return grantTTLSeconds;
    }

    public String getSynapseUserToken() {
        return synapseUserToken;
    }
}
