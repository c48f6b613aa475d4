// Part of the stand-in for Firebase Realtime Database (firebase-database is not served here, and
// its server can't be had): one database is one in-memory tree of values, shared by every client
// (FirebaseDatabase) in the process that names the same database URL, so sessions see each other's
// writes. Writes replace the nodes on their path; value and child listeners whose node changed get
// their events on the main thread, in order, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

final class Repo {
    private static final Map<String, Repo> DATABASES = new HashMap<>();

    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    static Repo forUrl(String url) {
        synchronized (DATABASES) {
            Repo repo = DATABASES.get(url);
            if (repo == null) {
                repo = new Repo();
                DATABASES.put(url, repo);
            }
            return repo;
        }
    }

    static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;

        Registration(DatabaseReference ref, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.ref = ref;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    synchronized Object get(List<String> path) {
        return at(root, path);
    }

    void write(List<String> path, Object value, DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Object old = root;
            root = with(root, path, 0, Values.toStored(value, System.currentTimeMillis()));
            for (Registration registration : registrations) {
                if (!registration.once) {
                    collect(registration, at(old, registration.ref.path()), at(root, registration.ref.path()), false, events);
                }
            }
        }
        if (listener != null) {
            // The listener always gets a null error once the local write is posted, whereas
            // Firebase calls it after the server answers and can pass a DatabaseError, for example
            // when rules deny the write.
            events.add(() -> listener.onComplete(null, ref));
        }
        post(events);
    }

    void register(Registration registration) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            registrations.add(registration);
            collect(registration, null, at(root, registration.ref.path()), true, events);
        }
        post(events);
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.ref.path().equals(path)) {
                registrations.remove(i);
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    private synchronized boolean takeOnce(Registration registration) {
        return registrations.remove(registration);
    }

    private void collect(Registration registration, Object old, Object now, boolean initial, List<Runnable> events) {
        DatabaseReference ref = registration.ref;
        // No path here ever calls onCancelled, which Firebase calls when a listen is refused by
        // security rules.
        if (registration.valueListener != null) {
            if (!initial && Objects.equals(old, now)) {
                return;
            }
            DataSnapshot snapshot = new DataSnapshot(ref, now);
            if (registration.once) {
                events.add(() -> {
                    if (takeOnce(registration)) {
                        registration.valueListener.onDataChange(snapshot);
                    }
                });
            } else {
                events.add(() -> {
                    if (isRegistered(registration)) {
                        registration.valueListener.onDataChange(snapshot);
                    }
                });
            }
            return;
        }
        ChildEventListener listener = registration.childListener;
        Map<String, Object> oldChildren = children(old);
        Map<String, Object> newChildren = children(now);
        for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
            if (!newChildren.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                events.add(() -> {
                    if (isRegistered(registration)) {
                        listener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
            String previousName = previous;
            if (!oldChildren.containsKey(entry.getKey())) {
                events.add(() -> {
                    if (isRegistered(registration)) {
                        listener.onChildAdded(snapshot, previousName);
                    }
                });
            } else if (!Objects.equals(oldChildren.get(entry.getKey()), entry.getValue())) {
                events.add(() -> {
                    if (isRegistered(registration)) {
                        listener.onChildChanged(snapshot, previousName);
                    }
                });
            }
            previous = entry.getKey();
        }
    }

    private void post(List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable event : events) {
                event.run();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = children(node).get(key);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        SortedMap<String, Object> children = new TreeMap<>(Values.KEY_ORDER);
        children.putAll(children(node));
        String key = path.get(index);
        Object child = with(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
    }
}
