/*
 * Notification identifying a removed user by id, exposed through a getter only.
 */
package com.norletor.wmb.messagingbus.model.notifications;

public class UserRemovedNotification extends Notification{
    private String userId;

    public String getUserId() {
        return userId;
    }
}
