// Stand-in for Firebase Realtime Database (firebase-database), which no registry here serves: told of the value at a location.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
