// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served
// here): a path in the in-process database (Repo.java) of one client; ".info/connected" and
// ".info/serverTimeOffset" are the client's own nodes.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public static void goOnline() {
        FirebaseDatabase.setAllOnline(true);
    }

    public static void goOffline() {
        FirebaseDatabase.setAllOnline(false);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Segments are split on "/" and empty ones dropped, with no key checked, whereas
        // Firebase's child() throws DatabaseException for keys holding ".", "#", "$", "[" or "]".
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key that sorts after every key pushed before it in this process. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        repo().write(path, value, listener, this);
    }

    public void removeValue() {
        setValue(null, null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo().register(new Repo.Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo().register(new Repo.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo().register(new Repo.Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo().unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo().unregister(path, listener);
    }

    List<String> path() {
        return path;
    }

    private Repo repo() {
        // Paths under .info go to this client's own tree and can be written here, whereas Firebase
        // throws DatabaseException on any write under .info.
        return !path.isEmpty() && path.get(0).equals(".info") ? database.info : database.repo;
    }

    @Override
    public String toString() {
        return database.url + "/" + String.join("/", path);
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (sameTime) {
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        for (int i = 0; i < lastRandom.length; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }
}
