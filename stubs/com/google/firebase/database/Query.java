/*
 * Stand-in for Firebase's Query (see FirebaseDatabase): children ordered by a child's value, then
 * by key (by key alone without orderByChild), filtered by equalTo and cut to the last n.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String equal;
    private final int limit;

    Query(FirebaseDatabase database, String path, String orderBy, String equal, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.limit = limit;
    }

    /**
     * Firebase throws when a query is ordered twice; this stub replaces the earlier order instead.
     */
    public Query orderByChild(String key) {
        return new Query(database, path, key, equal, limit);
    }

    /**
     * Only a String is taken here, while Firebase also has double and boolean overloads.
     */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, limit);
    }

    /**
     * Firebase rejects a count below 1, and a second limit, with IllegalArgumentException; this
     * stub takes any count, replaces an earlier one and treats 0 or less as no limit.
     */
    public Query limitToLast(int count) {
        return new Query(database, path, orderBy, equal, count);
    }

    /** This copy is always in memory: nothing to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    DataSnapshot snapshot() {
        List<String> keys = FirebaseDatabase.segments(path);
        String key = keys.isEmpty() ? null : keys.get(keys.size() - 1);
        Object value = DataSnapshot.ordered(database.get(path));
        if (!(value instanceof Map) || (orderBy == null && equal == null && limit == 0)) {
            return new DataSnapshot(key, value);
        }
        final Map<?, ?> children = (Map<?, ?>) value;
        List<String> order = new ArrayList<>();
        for (Object child : children.keySet()) {
            if (equal == null || Objects.equals(childValue(children.get(child)), equal)) {
                order.add((String) child);
            }
        }
        if (orderBy != null) {
            Collections.sort(order, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int byValue = compareValues(childValue(children.get(a)), childValue(children.get(b)));
                    return byValue != 0 ? byValue : DataSnapshot.compareKeys(a, b);
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (String child : order.subList(limit > 0 ? Math.max(0, order.size() - limit) : 0, order.size())) {
            result.put(child, children.get(child));
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object childValue(Object child) {
        return new DataSnapshot(null, child).child(orderBy).getValue();
    }

    /** Firebase's order of values: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0) {
            return byKind;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int kind(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
