// Stand-in for Firebase Realtime Database's ServerValue (firebase-database is not served here).
// The in-process database (Repo.java) replaces this placeholder with its clock when it is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public final class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
