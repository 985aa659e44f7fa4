// Stand-in for Firebase Realtime Database (firebase-database), which no registry here serves: a location in the in-process tree, to read and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(Tree tree, List<String> path) {
        super(tree, path);
    }

    /** The location at {@code pathString} (one or more parts split by "/") below this one. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Tree.split(pathString));
        return new DatabaseReference(tree, childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here with {@code value}; null deletes it. */
    public Task<Void> setValue(Object value) {
        tree.set(path, value);
        tree.changed(path);
        return Tasks.forResult(null);
    }

    /** Sets each child (a relative path) to its value, leaving the other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.addAll(Tree.split(entry.getKey()));
            tree.set(childPath, entry.getValue());
        }
        tree.changed(path);
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
