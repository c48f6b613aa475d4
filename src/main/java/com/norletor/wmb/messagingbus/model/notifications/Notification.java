package com.norletor.wmb.messagingbus.model.notifications;

/**
 * A system notification of a session, read from its notifications node; type picks the subclass.
 */
public abstract class Notification {
    private String type;

    public String getType() {
        return type;
    }
}
