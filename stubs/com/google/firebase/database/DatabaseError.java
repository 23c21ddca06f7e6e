// Stand-in for Firebase Realtime Database: the in-memory tree never cancels a listener, so this
// is never made.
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
