/*
 * Stand-in for Firebase's realtime database, which is not served here: a working in-memory tree
 * of maps in this process. It answers the app's queries in Firebase's order and tells each value
 * listener of every change to what it watches, on the main looper, as the real client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The value at a path ("" is the root, "a/b" a child's child), or null. */
    synchronized Object get(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes each value under its path below base, then tells the listeners once. */
    synchronized void write(String base, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            put(join(base, entry.getKey()), normalize(entry.getValue()));
        }
        for (Registration registration : registrations) {
            registration.deliverIfChanged();
        }
    }

    /** Key of a new child: its time first, then a counter, so keys sort in creation order. */
    synchronized String pushKey() {
        long time = System.currentTimeMillis();
        long count = ++pushCount;
        StringBuilder key = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6) {
            key.append(PUSH_CHARS.charAt((int) (time >>> shift) & 63));
        }
        for (int shift = 54; shift >= 0; shift -= 6) {
            key.append(PUSH_CHARS.charAt((int) (count >>> shift) & 63));
        }
        return key.toString();
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(query, listener);
        if (keep) {
            registrations.add(registration);
        }
        registration.deliverIfChanged();
    }

    /** Stops telling this listener, also of a change that is already on its way. */
    synchronized void unlisten(ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener) {
                registration.removed = true;
                it.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        List<String> keys = segments(path);
        if (keys.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // Firebase keeps no empty node: drop the parents that this write left empty
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(keys.get(i));
            node = parents.get(i);
        }
    }

    /** Copies a written value as Firebase stores it: maps without empty children, whole numbers as Long. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    copy.put(String.valueOf(entry.getKey()), child);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static String join(String path, String child) {
        return String.join("/", segments(path + "/" + child));
    }

    /** A listener on a query, with the data it was last given. */
    private static class Registration {
        private static final Object NOTHING_YET = new Object();
        private final Query query;
        private final ValueEventListener listener;
        private Object delivered = NOTHING_YET;
        private volatile boolean removed;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliverIfChanged() {
            final DataSnapshot snapshot = query.snapshot();
            if (delivered != NOTHING_YET && Objects.equals(delivered, snapshot.getValue())) {
                return;
            }
            delivered = snapshot.getValue();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
        }
    }
}
