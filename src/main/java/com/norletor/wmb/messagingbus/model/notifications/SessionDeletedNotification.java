package com.norletor.wmb.messagingbus.model.notifications;

/**
 * Notification showing that a session has been deleted
 */
public class SessionDeletedNotification extends Notification {
}
