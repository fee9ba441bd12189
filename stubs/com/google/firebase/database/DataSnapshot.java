// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference c = ref.child(path);
        return new DataSnapshot(c, Query.at(value, c.path.subList(ref.path.size(), c.path.size())));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> l = new ArrayList<>();
        if (value instanceof Map) for (Object k : ((Map<?, ?>) value).keySet()) l.add(child((String) k));
        return l;
    }

    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        Object v = getValue();
        if (v == null || valueType.isInstance(v)) return valueType.cast(v);
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + valueType.getSimpleName());
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }
}
