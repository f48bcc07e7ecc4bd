// Stand-in for Cloud Firestore (not served here): a collection (or collection group) with equality
// filters; results are in document path order, as the real service returns them without orderBy.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Query {
    final String path;
    private final boolean group;
    private final Map<String, Object> filters;

    Query(String path, boolean group, Map<String, Object> filters) {
        this.path = path;
        this.group = group;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(filters);
        more.put(field, StubStore.toPlain(value));
        return new Query(path, group, more);
    }

    public Task<QuerySnapshot> get() {
        return StubStore.later(new QuerySnapshot(matches()), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        // Every event here passes a null error, unlike Firestore, whose snapshot listeners can
        // report failures such as a denied read through that argument.
        StubStore.watch(listener, this::matches, (before, now) -> listener.onEvent(new QuerySnapshot(matches()), null));
        return () -> StubStore.unwatch(listener);
    }

    private Map<String, Map<String, Object>> matches() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> doc : StubStore.documents.entrySet()) {
            String parent = doc.getKey().substring(0, doc.getKey().lastIndexOf('/'));
            boolean in = parent.equals(path) || group && parent.endsWith("/" + path);
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                in &= Objects.equals(doc.getValue().get(filter.getKey()), filter.getValue());
            }
            if (in) out.put(doc.getKey(), doc.getValue());
        }
        return out;
    }
}
