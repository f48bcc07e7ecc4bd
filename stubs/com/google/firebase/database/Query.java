// Stand-in for the Firebase Realtime Database (not served here): a location, optionally ordered by a
// child, filtered by its value and limited to the last n; listeners get the data later on the main
// looper, then every change until removed. Also the tree's path helpers.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    private static final Object ANY = new Object();
    final String path;
    private final String orderBy;
    private final Object equal;
    private final int last;

    Query(String path, String orderBy, Object equal, int last) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.last = last;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equal, last);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, last);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderBy, equal, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Task<DataSnapshot> get() {
        return StubStore.later(new DataSnapshot(getRef(), result()), null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        StubStore.watch(listener, this::result, (before, now) -> listener.onDataChange(new DataSnapshot(getRef(), now)));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        StubStore.post(() -> listener.onDataChange(new DataSnapshot(getRef(), result())));
    }

    /** onChildAdded for each child there now, then added, changed and removed children as they happen. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        StubStore.watch(listener, this::result, (before, now) -> {
            Map<String, Object> old = children(before), current = children(now);
            for (Map.Entry<String, Object> child : old.entrySet()) {
                if (!current.containsKey(child.getKey())) listener.onChildRemoved(new DataSnapshot(getRef().child(child.getKey()), child.getValue()));
            }
            String previous = null;
            // onChildMoved is never called here; the real SDK reports a child whose place in the
            // query order changed.
            for (Map.Entry<String, Object> child : current.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(getRef().child(child.getKey()), child.getValue());
                if (!old.containsKey(child.getKey())) listener.onChildAdded(snapshot, previous);
                else if (!old.get(child.getKey()).equals(child.getValue())) listener.onChildChanged(snapshot, previous);
                previous = child.getKey();
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Drops this listener from every location and query it watches, while the real call
        // removes it only from this one.
        StubStore.unwatch(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        StubStore.unwatch(listener);
    }

    /** The data here now: the node, or for a query its matching children in query order. */
    Object result() {
        Object node = at(StubStore.tree, path);
        if (orderBy == null && equal == null && last == 0) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(children(node).entrySet());
        if (orderBy != null) {
            children.sort((a, b) -> {
                Object x = at(a.getValue(), orderBy), y = at(b.getValue(), orderBy);
                int byValue = rank(x) != rank(y) ? Integer.compare(rank(x), rank(y))
                        : x instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : x instanceof String ? ((String) x).compareTo((String) y)
                        : x instanceof Boolean ? Boolean.compare((Boolean) x, (Boolean) y) : 0;
                return byValue != 0 ? byValue : StubStore.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        if (equal != null) children.removeIf(child -> !Objects.equals(at(child.getValue(), orderBy), equal));
        if (last > 0 && children.size() > last) children = children.subList(children.size() - last, children.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) out.put(child.getKey(), child.getValue());
        return out.isEmpty() ? null : out;
    }

    /** Realtime Database value order: null, false, true, numbers, strings, objects. */
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>(Arrays.asList(path.split("/")));
        out.removeIf(String::isEmpty);
        return out;
    }

    /** The value at a slash path below node, or null. */
    static Object at(Object node, String path) {
        for (String key : segments(path)) node = children(node).get(key);
        return node;
    }

    /** A copy of node with value at segments[i..] (null removes it; maps left empty vanish). */
    static Object with(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size()) return value;
        Map<String, Object> copy = new TreeMap<>(StubStore.KEYS);
        copy.putAll(children(node));
        Object child = with(copy.get(segments.get(i)), segments, i + 1, value);
        if (child == null) copy.remove(segments.get(i));
        else copy.put(segments.get(i), child);
        return copy.isEmpty() ? null : copy;
    }
}
