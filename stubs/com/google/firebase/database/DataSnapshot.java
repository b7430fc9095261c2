// Stand-in for Firebase Realtime Database (not served by any registry): an immutable copy of
// one location of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value; // null, a leaf, or a HashMap<String, Object>; never shared

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Null if absent, the leaf value, or a fresh HashMap of nested HashMaps and leaves. */
    public Object getValue() {
        return DatabaseReference.copy(value);
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : new TreeMap<>(map()).entrySet()) {
            children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return map().size();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String segment : DatabaseReference.normalize(path).split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            last = segment;
        }
        return new DataSnapshot(last, node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map() {
        return value instanceof Map ? (Map<String, Object>) value : new TreeMap<>();
    }
}
