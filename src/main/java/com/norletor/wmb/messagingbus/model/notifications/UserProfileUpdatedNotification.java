package com.norletor.wmb.messagingbus.model.notifications;

/**
 * Notification that a member's profile changed; the member is read again.
 */
public class UserProfileUpdatedNotification extends Notification {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
