// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served here):
// the value of one node of the in-process database (Repo.java) at the time of an event.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object stored;

    DataSnapshot(DatabaseReference ref, Object stored) {
        this.ref = ref;
        this.stored = stored;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return stored != null;
    }

    public Object getValue() {
        return Values.toPlain(stored);
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.as(stored, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        ParameterizedType type = (ParameterizedType) typeIndicator.getClass().getGenericSuperclass();
        return Values.as(stored, type.getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        return new DataSnapshot(child, Repo.at(stored, child.path().subList(ref.path().size(), child.path().size())));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        // This is true for an empty map too, where Firebase asks for at least one child.
        return stored instanceof Map;
    }

    public long getChildrenCount() {
        return stored instanceof Map ? ((Map<?, ?>) stored).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        // Children come in the stored map's own iteration order, not Firebase's priority-then-key
        // order.
        List<DataSnapshot> children = new ArrayList<>();
        if (stored instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
