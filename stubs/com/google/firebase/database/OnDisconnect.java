// Stand-in for Firebase Realtime Database's OnDisconnect (firebase-database is not served here):
// the writes are queued in the client (FirebaseDatabase) and run when it goes offline
// (DatabaseReference.goOffline()).
package com.google.firebase.database;

import java.util.List;

public class OnDisconnect {
    private final FirebaseDatabase database;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public void setValue(Object value) {
        database.queueOnDisconnect(path, value);
    }

    public void removeValue() {
        database.queueOnDisconnect(path, null);
    }

    public void cancel() {
        database.cancelOnDisconnect(path);
    }
}
