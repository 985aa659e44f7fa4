// Stand-in for Firebase Realtime Database (firebase-database), which no registry here serves: a view of the children at a location, ordered and bounded.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final Tree tree;
    final List<String> path;
    private final boolean byKey;
    private final String startAt;
    private final String endAt;

    Query(Tree tree, List<String> path) {
        this(tree, path, false, null, null);
    }

    private Query(Tree tree, List<String> path, boolean byKey, String startAt, String endAt) {
        this.tree = tree;
        this.path = path;
        this.byKey = byKey;
        this.startAt = startAt;
        this.endAt = endAt;
    }

    public Query orderByKey() {
        return new Query(tree, path, true, startAt, endAt);
    }

    /** Keeps the children whose key is at or after {@code key}; needs orderByKey. */
    public Query startAt(String key) {
        checkByKey("startAt");
        return new Query(tree, path, true, key, endAt);
    }

    /** Keeps the children whose key is at or before {@code key}; needs orderByKey. */
    public Query endAt(String key) {
        checkByKey("endAt");
        return new Query(tree, path, true, startAt, key);
    }

    /** Tells the listener the value now and again after every change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(this, listener, true);
        return listener;
    }

    /** Tells the listener no more. */
    public void removeEventListener(ValueEventListener listener) {
        tree.removeListener(listener);
    }

    /** Tells the listener the value now, once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(this, listener, false);
    }

    private void checkByKey(String what) {
        if (!byKey) {
            throw new IllegalArgumentException(what + " with a String key needs orderByKey first");
        }
    }

    /** The part of {@code node} (a fresh copy) that this query selects. */
    @SuppressWarnings("unchecked")
    Object select(Object node) {
        if (!(node instanceof Map) || (startAt == null && endAt == null)) {
            return node;
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            if ((startAt == null || Tree.KEYS.compare(entry.getKey(), startAt) >= 0)
                    && (endAt == null || Tree.KEYS.compare(entry.getKey(), endAt) <= 0)) {
                kept.add(entry);
            }
        }
        TreeMap<String, Object> result = new TreeMap<>(Tree.KEYS);
        for (Map.Entry<String, Object> entry : kept) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result.isEmpty() ? null : result;
    }
}
