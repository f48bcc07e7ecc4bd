// Stand-in for the Firebase Realtime Database (not served here): the data at a location as read.
package com.google.firebase.database;

import com.google.firebase.StubStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Query.at(value, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        // A stored list gives no children here; the real snapshot gives one per index.
        for (Map.Entry<String, Object> child : Query.children(value).entrySet()) {
            out.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
        }
        return out;
    }

    /** The value as type: numbers converted, maps into a class by its setters, else its fields. */
    public <T> T getValue(Class<T> valueType) {
        return StubStore.fromPlain(value, valueType);
    }
}
