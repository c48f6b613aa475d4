/*
 * Notification carrying the refreshed group member list, readable only, since it has no setter.
 */
package com.norletor.wmb.messagingbus.model.notifications;

import com.norletor.wmb.messagingbus.model.UserInfo;

import java.util.List;

public class GroupMembersRefreshedNotification extends Notification {
    private List<UserInfo> groupMembers;

    public List<UserInfo> getGroupMembers() {
        return groupMembers;
    }
}
