// Stand-in for the Firebase Realtime Database (not served here): a failed read; the in-memory
// database has no rules, so it never reports one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
