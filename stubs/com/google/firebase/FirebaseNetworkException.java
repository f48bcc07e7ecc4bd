// Stand-in for Firebase's network failure (not served here); the in-memory stand-ins never raise it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
