// Stand-in for Firebase Realtime Database (firebase-database), which no registry here serves: an immutable copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {

    private final String key;
    /** A leaf value, a sorted map of children, or null where there is no data. */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last part of the location's path, or null at the root. */
    public String getKey() {
        return key;
    }

    /** The snapshot of a child location (a path relative to this one). */
    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String part : Tree.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last, node);
    }

    /** The children in the location's order (by key, or as the query selected them). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** A Long, Double, String or Boolean; a map of child keys to values; or null. */
    public Object getValue() {
        return plain(value);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return copy;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + plain(value) + " }";
    }
}
