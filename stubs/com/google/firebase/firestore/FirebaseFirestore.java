// Stand-in for Cloud Firestore (not served here): documents in memory (StubStore), one database per process.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Every collection with this id, at any depth. */
    public Query collectionGroup(String collectionId) {
        // Does not reject a collectionId that holds a slash, which Firestore throws on.
        return new Query(collectionId, true, new java.util.LinkedHashMap<>());
    }
}
