// Stand-in for Firebase Realtime Database (firebase-database), which no registry here serves: the in-process data tree and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The whole database: nested sorted maps whose leaves are Long, Double, String or Boolean, and
 * the value listeners, each told on the main thread whenever the value it watches changes.
 */
final class Tree {

    /** Keys that are 32-bit integers come first in numeric order, then the rest as text. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private final TreeMap<String, Object> root = new TreeMap<>(KEYS);
    private final List<Registration> registrations = new ArrayList<>();

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid path: " + path + " (it may not hold . # $ [ or ])");
            }
            parts.add(part);
        }
        return parts;
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String part : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return copy(node);
    }

    /** Puts {@code value} at {@code path}; null deletes, and parents left empty go too. */
    @SuppressWarnings("unchecked")
    synchronized void set(List<String> path, Object value) {
        Object normal = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (normal instanceof Map) {
                root.putAll((Map<String, Object>) normal);
            }
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (String part : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(part);
            if (!(child instanceof TreeMap)) {
                if (normal == null) {
                    return;
                }
                child = new TreeMap<String, Object>(KEYS);
                node.put(part, child);
            }
            node = (TreeMap<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (normal == null) {
            node.remove(last);
        } else {
            node.put(last, normal);
        }
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    /** Tells every listener whose location overlaps {@code path} and whose value changed. */
    void changed(List<String> path) {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current) {
            List<String> watched = registration.query.path;
            int common = Math.min(watched.size(), path.size());
            if (watched.subList(0, common).equals(path.subList(0, common))) {
                registration.deliverIfChanged();
            }
        }
    }

    void addListener(Query query, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(query, listener);
        if (keep) {
            synchronized (this) {
                registrations.add(registration);
            }
        }
        registration.deliverIfChanged();
    }

    /**
     * Drops this listener from every location and query it was added to, unlike Firebase, where
     * removing it through one query leaves its registrations on other locations in place.
     */
    synchronized void removeListener(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double number = value instanceof Float ? Double.parseDouble(value.toString()) : (Double) value;
            if (number == Math.rint(number) && Math.abs(number) < 9.0e15) {
                return (long) number;
            }
            return number;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                List<String> key = split(String.valueOf(entry.getKey()));
                Object child = normalize(entry.getValue());
                if (key.size() == 1 && child != null) {
                    map.put(key.get(0), child);
                } else if (key.size() != 1) {
                    throw new DatabaseException("Invalid key: " + entry.getKey());
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(Integer.toString(i), child);
                }
            }
        } else {
            // Any other object is refused here, unlike Firebase, whose setValue also takes a plain
            // Java object and stores its public fields and getters as children.
            throw new DatabaseException("Cannot store a value of " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private final class Registration {
        final Query query;
        final ValueEventListener listener;
        private Object last;
        private boolean delivered;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * Only onDataChange is ever called in this stub, unlike Firebase, which also calls
         * onCancelled when the server refuses a read, for example under its security rules.
         */
        void deliverIfChanged() {
            DataSnapshot snapshot;
            synchronized (this) {
                Object value = query.select(get(query.path));
                if (delivered && Objects.equals(value, last)) {
                    return;
                }
                delivered = true;
                last = value;
                snapshot = new DataSnapshot(query.path.isEmpty() ? null : query.path.get(query.path.size() - 1), value);
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
        }
    }
}
