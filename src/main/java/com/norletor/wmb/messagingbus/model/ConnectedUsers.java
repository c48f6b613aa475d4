/*
 * Two-level map built from a Firebase snapshot: each child key is taken as a user id and maps to a
 * ConnectedUser built from that child's own children. For example, u1 holding {d1: t} gives u1
 * mapped to {d1: t}.
 */
package com.norletor.wmb.messagingbus.model;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

public class ConnectedUsers extends HashMap<String, ConnectedUser> {

    public ConnectedUsers() {
        super();
    }

    public ConnectedUsers(DataSnapshot connectedUsersSnapshot) {
        super();
        for (DataSnapshot dynamicMapSnapshot : connectedUsersSnapshot.getChildren()) {
            String userId = dynamicMapSnapshot.getKey();

            put(userId, new ConnectedUser(dynamicMapSnapshot));
        }
    }
}
