// Stand-in for Cloud Firestore (not served here): the server timestamp and increment sentinels of a write.
package com.google.firebase.firestore;

import java.util.Date;

public class FieldValue {
    private final Long increment;

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    /** The stored value that replaces current. */
    Object apply(Object current) {
        // Stores the local clock as a Date, unlike Firestore's server-set Timestamp.
        if (increment == null) return new Date();
        if (current instanceof Double) return (Double) current + increment;
        return current instanceof Number ? ((Number) current).longValue() + increment : increment;
    }
}
