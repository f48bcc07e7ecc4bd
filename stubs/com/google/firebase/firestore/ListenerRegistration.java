// Stand-in for Cloud Firestore (not served here): what a snapshot listener's registration returns;
// remove() stops its events.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
