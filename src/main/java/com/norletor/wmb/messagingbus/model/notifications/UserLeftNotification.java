package com.norletor.wmb.messagingbus.model.notifications;

/**
 * Notification announcing a user has left the session
 */
public class UserLeftNotification extends Notification{
    /**
     * No setters, so both ids stay null unless filled by reflection.
     */
    private String userId;
    private String connectionId;

    public String getUserId() {
        return userId;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
