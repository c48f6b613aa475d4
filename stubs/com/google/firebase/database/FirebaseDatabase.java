// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served
// here, and its server can't be had): one client of the in-process database (Repo.java) that the
// app's database URL names. The client has its own ".info" nodes (connected, serverTimeOffset)
// and its own queue of onDisconnect writes, which run when the process goes offline.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> CLIENTS = new HashMap<>();

    final String url;
    final Repo repo;
    final Repo info = new Repo();
    private final Map<List<String>, Object> onDisconnect = new LinkedHashMap<>();

    private FirebaseDatabase(String url) {
        this.url = url;
        this.repo = Repo.forUrl(url);
        // Connected starts true at once here, while Firebase reports false until it has reached
        // the server.
        info.write(pathOf("connected"), true, null, null);
        // Fixed at 0 here, while Firebase reports its estimate of the server clock minus the local
        // one.
        info.write(pathOf("serverTimeOffset"), 0L, null, null);
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return getInstance(app, app.getOptions().getDatabaseUrl());
    }

    public static FirebaseDatabase getInstance(String url) {
        return getInstance(FirebaseApp.getInstance(), url);
    }

    private static FirebaseDatabase getInstance(FirebaseApp app, String url) {
        String databaseUrl = url == null ? "" : url;
        synchronized (CLIENTS) {
            String key = app + " " + databaseUrl;
            FirebaseDatabase client = CLIENTS.get(key);
            if (client == null) {
                client = new FirebaseDatabase(databaseUrl);
                CLIENTS.put(key, client);
            }
            return client;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    static void setAllOnline(boolean online) {
        List<FirebaseDatabase> clients;
        synchronized (CLIENTS) {
            clients = new ArrayList<>(CLIENTS.values());
        }
        for (FirebaseDatabase client : clients) {
            if (!online) {
                client.runOnDisconnect();
            }
            client.info.write(pathOf("connected"), online, null, null);
        }
    }

    /**
     * Queued writes run only when goOffline() is called in this process, while Firebase's server
     * runs them on any lost connection, including the process ending.
     */
    synchronized void queueOnDisconnect(List<String> path, Object value) {
        onDisconnect.remove(path);
        onDisconnect.put(path, value);
    }

    synchronized void cancelOnDisconnect(List<String> path) {
        Iterator<List<String>> queued = onDisconnect.keySet().iterator();
        while (queued.hasNext()) {
            List<String> queuedPath = queued.next();
            if (queuedPath.size() >= path.size() && queuedPath.subList(0, path.size()).equals(path)) {
                queued.remove();
            }
        }
    }

    private void runOnDisconnect() {
        Map<List<String>, Object> writes;
        synchronized (this) {
            writes = new LinkedHashMap<>(onDisconnect);
            onDisconnect.clear();
        }
        for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
            repo.write(write.getKey(), write.getValue(), null, null);
        }
    }

    private static List<String> pathOf(String key) {
        List<String> path = new ArrayList<>();
        path.add(".info");
        path.add(key);
        return path;
    }
}
