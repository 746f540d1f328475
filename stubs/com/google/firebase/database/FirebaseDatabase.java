/*
 * Stand-in for the Firebase Realtime Database server (no Firebase artifact is served here): one
 * JSON-like tree in memory for the whole process, shared by every screen and every signed-in user
 * as the real server is. It starts empty. Listeners are delivered as Firebase delivers them: later,
 * on the main thread, once with the current data and again after each write that changes what
 * their query selects, until they are removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new TreeMap<>();
    private final ArrayList<Registration> registrations = new ArrayList<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Keys that sort in the order they were made, as push keys do. */
    String pushKey() {
        return String.format("-%013d%06d", System.currentTimeMillis(), pushCount++);
    }

    /** A copy of the value at path: a Map for a node, a String (or number) for a leaf, or null. */
    Object read(String path) {
        Object node = root;
        for (String name : DatabaseReference.segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        String[] names = DatabaseReference.segments(path);
        Map<String, Object> parent = root;
        ArrayList<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < names.length - 1; i++) {
            parents.add(parent);
            Object next = parent.get(names[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                parent.put(names[i], next);
            }
            parent = (Map<String, Object>) next;
        }
        if (value == null) {
            parent.remove(names[names.length - 1]);
            // Empty nodes do not exist in the database.
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(names[i]);
                parent = parents.get(i);
            }
        } else {
            parent.put(names[names.length - 1], value);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            post(registration);
        }
    }

    void register(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        post(registration);
    }

    void unregister(String path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registrations.remove(registration);
            }
        }
    }

    private void post(final Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!registrations.contains(registration)) {
                    return;
                }
                Object selected = registration.query.select();
                if (registration.delivered && Objects.equals(selected, registration.last)) {
                    return;
                }
                registration.delivered = true;
                registration.last = selected;
                registration.listener.onDataChange(new DataSnapshot(registration.query.key(), selected));
            }
        });
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
