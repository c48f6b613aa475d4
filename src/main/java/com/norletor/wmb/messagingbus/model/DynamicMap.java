/*
 * String-to-string map built from a single level of a Firebase snapshot, mapping each child's key
 * to its value's toString. A nested child becomes one Map-formatted string rather than separate
 * entries.
 */
package com.norletor.wmb.messagingbus.model;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

public class DynamicMap extends HashMap<String, String> {

    public DynamicMap() {
        super();
    }

    public DynamicMap(DataSnapshot dynamicMapSnapshot) {
        super();

        for (DataSnapshot childDataSnapshot : dynamicMapSnapshot.getChildren()) {
            String key = childDataSnapshot.getKey();
            String value = childDataSnapshot.getValue().toString();

            put(key, value);
        }
    }
}
