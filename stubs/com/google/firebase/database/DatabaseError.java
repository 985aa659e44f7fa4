// Stand-in for Firebase Realtime Database (firebase-database), which no registry here serves: why a listener was cancelled.
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
