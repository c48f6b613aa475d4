/*
 * Base class for receiving WMBSession events; each callback gets the session the event came from
 * plus the event's payload. Every method is an empty default, so a subclass overrides only the
 * events it needs and the rest are ignored.
 */
package com.norletor.wmb.messagingbus.listeners;

import com.norletor.wmb.messagingbus.model.Message;
import com.norletor.wmb.messagingbus.model.SharedData;
import com.norletor.wmb.messagingbus.model.UserInfo;
import com.norletor.wmb.messagingbus.model.errors.SessionError;
import com.norletor.wmb.messagingbus.session.WMBSession;

import java.util.List;

/**
 * Declared abstract so that it must be subclassed, although it has no abstract methods.
 */
public abstract class SessionEventListener {

    public void onError(WMBSession session, SessionError error) {
    }

    public void onConnectionUpdated(WMBSession session, String status) {
    }

    /**
     * The member callbacks deliver users as lists, so a single call can cover several users.
     */
    public void onMembersAdded(WMBSession session, List<UserInfo> members) {
    }

    public void onMembersRemoved(WMBSession session, List<UserInfo> members) {
    }

    public void onMembersUpdated(WMBSession session, List<UserInfo> members) {
    }

    public void onSessionClosed(WMBSession session, String reason) {
    }

    public void onSharedDataUpdated(WMBSession session, SharedData sharedData) {
    }

    public void onPermacodeUpdated(WMBSession session, String permacode) {
    }

    public void onPrivateMessageReceived(WMBSession session, Message message) {
    }

    public void onPublicMessageReceived(WMBSession session, Message message) {
    }

    public void onAuthenticationUpdated(WMBSession session, boolean authenticated) {
    }

    public void onRejoiningSession(WMBSession session) {
    }

    public void onSessionRejoined(WMBSession session) {
    }


}
