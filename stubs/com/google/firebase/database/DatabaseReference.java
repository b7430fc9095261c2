// Stand-in for Firebase Realtime Database (not served by any registry): an in-memory tree shared
// by the whole process, with value listeners notified on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DatabaseReference {
    private static final Object LOCK = new Object();
    private static Object root; // null, a leaf, or a HashMap<String, Object> without empty maps
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPushStamp;

    private final String path; // "" for the root, else segments joined by '/'

    DatabaseReference(String path) {
        this.path = normalize(path);
    }

    /**
     * No key is checked in this stub, unlike Firebase, which throws DatabaseException for paths
     * holding '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String childPath) {
        return new DatabaseReference(path + "/" + childPath);
    }

    /** A child with a new key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        long stamp;
        synchronized (LOCK) {
            stamp = lastPushStamp = Math.max(System.currentTimeMillis() * 1000, lastPushStamp + 1);
        }
        // Keys here are '-' followed by a counter zero-padded to sixteen digits, unlike Firebase's
        // twenty-character push IDs. Both kinds of key sort in creation order.
        return child(String.format("-%016d", stamp));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces this location; null removes it. Maps become children; other values are leaves. */
    public Task<Void> setValue(Object value) {
        Object stored = copy(value);
        synchronized (LOCK) {
            List<Registration> affected = new ArrayList<>();
            List<Object> before = new ArrayList<>();
            for (Registration r : registrations) {
                if (contains(r.path, path) || contains(path, r.path)) {
                    affected.add(r);
                    before.add(read(r.path));
                }
            }
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, stored);
            for (int i = 0; i < affected.size(); i++) {
                Object after = read(affected.get(i).path);
                if (!Objects.equals(before.get(i), after)) affected.get(i).deliver(after);
            }
        }
        // The task is already complete when returned, unlike Firebase, where setValue's task
        // completes only once the server confirms the write.
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Delivers the current value now and again after every change at, above or below here. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (LOCK) {
            Registration r = new Registration(path, listener);
            registrations.add(r);
            r.deliver(read(path));
        }
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        synchronized (LOCK) {
            new Registration(path, listener).deliver(read(path));
        }
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.path.equals(path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return sb.toString();
    }

    /** Deep copy into stored form: HashMaps without nulls or empty maps, Long/Double numbers. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Lists and plain objects are rejected in this stub, unlike Firebase, which stores lists
        // and maps the bean properties of objects.
        throw new IllegalArgumentException("Unsupported database value: " + value.getClass());
    }

    private static boolean contains(String ancestor, String descendant) {
        return ancestor.isEmpty() || descendant.equals(ancestor)
                || descendant.startsWith(ancestor + "/");
    }

    private static Object read(String path) {
        Object node = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        HashMap<String, Object> map =
                node instanceof HashMap ? (HashMap<String, Object>) node : new HashMap<>();
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) map.remove(segments[i]);
        else map.put(segments[i], child);
        return map.isEmpty() ? null : map;
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliver(Object value) {
            String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
            DataSnapshot snapshot = new DataSnapshot(key, value);
            Task.post(() -> {
                if (active) listener.onDataChange(snapshot);
            });
        }
    }
}
