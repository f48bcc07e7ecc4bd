// Stand-in for Cloud Firestore (not served here): a document, by its path; set replaces it, update
// fails on a missing document as on the real service, and listeners see every later change.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubStore;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference getParent() {
        return new CollectionReference(path.substring(0, path.lastIndexOf('/')));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return StubStore.later(new DocumentSnapshot(this, StubStore.documents.get(path)), null);
    }

    public Task<Void> set(Map<String, Object> data) {
        return write(data, true);
    }

    public Task<Void> update(String field, Object value) {
        return write(Collections.singletonMap(field, value), false);
    }

    public Task<Void> update(Map<String, Object> data) {
        return write(data, false);
    }

    public Task<Void> delete() {
        StubStore.documents.remove(path);
        StubStore.changed();
        return StubStore.later(null, null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        StubStore.watch(listener, () -> StubStore.documents.get(path),
                (before, now) -> listener.onEvent(new DocumentSnapshot(this, StubStore.documents.get(path)), null));
        return () -> StubStore.unwatch(listener);
    }

    private Task<Void> write(Map<String, Object> data, boolean replace) {
        Map<String, Object> old = StubStore.documents.get(path);
        if (old == null && !replace) {
            return StubStore.later(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        Map<String, Object> doc = new TreeMap<>(replace ? Collections.emptyMap() : old);
        for (Map.Entry<String, Object> field : data.entrySet()) {
            Object value = field.getValue();
            // An update key with dots becomes one literal field here, unlike Firestore, where it
            // names a nested field.
            doc.put(field.getKey(), value instanceof FieldValue ? ((FieldValue) value).apply(doc.get(field.getKey())) : StubStore.toPlain(value));
        }
        StubStore.documents.put(path, doc);
        StubStore.changed();
        return StubStore.later(null, null);
    }
}
