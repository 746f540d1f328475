/*
 * Stand-in for a Firebase Realtime Database query (see FirebaseDatabase): orderByChild(c) with
 * equalTo(v) selects the direct children whose child c equals v.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final boolean filtered;
    private final String value;

    Query(FirebaseDatabase database, String path, String orderBy, boolean filtered, String value) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.value = value;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, false, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(this, listener);
        return listener;
    }

    /** Removes the listener from every query on this location, as Firebase does. */
    public void removeEventListener(ValueEventListener listener) {
        database.unregister(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    Object select() {
        Object node = database.read(path);
        // Without equalTo the order child is ignored, so children come back in key order, where
        // Firebase orders them by that child.
        if (!filtered) {
            return node;
        }
        Map<String, Object> selected = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                Object child = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderBy) : null;
                if (child != null && Objects.equals(child, value)) {
                    selected.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return selected.isEmpty() ? null : selected;
    }
}
