// Stand-in for Firebase Realtime Database (firebase-database), which no registry here serves: one database kept in this process.
package com.google.firebase.database;

import java.util.ArrayList;

public final class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Tree tree = new Tree();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root location. */
    public DatabaseReference getReference() {
        return new DatabaseReference(tree, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, Tree.split(path));
    }
}
