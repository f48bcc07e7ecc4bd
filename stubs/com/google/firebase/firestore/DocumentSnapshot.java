// Stand-in for Cloud Firestore (not served here): a document's data as read.
package com.google.firebase.firestore;

import com.google.firebase.StubStore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }

    public Boolean getBoolean(String field) {
        return data == null ? null : (Boolean) data.get(field);
    }

    public Long getLong(String field) {
        Number n = data == null ? null : (Number) data.get(field);
        return n == null ? null : n.longValue();
    }

    /** The data mapped into type: its setters, else the field of that name (as Firestore maps). */
    public <T> T toObject(Class<T> type) {
        return StubStore.fromPlain(data, type);
    }
}
