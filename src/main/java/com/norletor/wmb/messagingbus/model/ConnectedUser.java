/*
 * Map built from a Firebase snapshot with one entry per child, in which the child's key maps to
 * its value rendered as text.
 */
package com.norletor.wmb.messagingbus.model;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnectedUser extends HashMap<String, String> {

    public ConnectedUser() {
        super();
    }

    public ConnectedUser(DataSnapshot connectedUserSnapshot) {
        super();

        for (DataSnapshot dynamicMapSnapshot : connectedUserSnapshot.getChildren()) {
            String connectedUserDiscriminator = dynamicMapSnapshot.getKey();
            String connectedTime = dynamicMapSnapshot.getValue().toString();

            put(connectedUserDiscriminator, connectedTime);
        }
    }

    public List<String> extractDiscriminators() {
        // Returns the map's values, not its keys; for {a:1700, b:1800} that is the strings 1700
        // and 1800, in HashMap iteration order.
        return new ArrayList<>(values());
    }
}
