// Stand-in for Cloud Firestore (not served here): a failed operation (e.g. update of a missing document).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Carries only a message, unlike Firestore's exception, which also has a Code.
     */
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
