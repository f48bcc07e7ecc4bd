// Stand-in for the Firebase Realtime Database (not served here): a location in the in-memory tree;
// writes change the tree at once, and their results and listener events come later on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubStore;

import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushed;

    DatabaseReference(String path) {
        super(String.join("/", segments(path)), null, null, 0);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        // Keys holding . # $ [ or ] pass here; the real SDK rejects them.
        return new DatabaseReference(path + "/" + pathString);
    }

    /** A child with a new key: unique, and later keys sort after earlier ones (time, then a counter). */
    public DatabaseReference push() {
        long time = System.currentTimeMillis(), count = ++pushed;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time /= 64) key[i] = PUSH_CHARS.charAt((int) (time % 64));
        // A per-process counter fills the last 12 characters, where the real SDK uses random ones.
        for (int i = 19; i >= 8; i--, count /= 64) key[i] = PUSH_CHARS.charAt((int) (count % 64));
        return child(new String(key));
    }

    public String getKey() {
        List<String> segments = segments(path);
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
    }

    public Task<Void> setValue(Object value) {
        put(path, value);
        StubStore.changed();
        return StubStore.later(null, null);
    }

    /** Each key may be a slash path below this location. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) put(path + "/" + e.getKey(), e.getValue());
        StubStore.changed();
        return StubStore.later(null, null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** doTransaction runs later on the main looper with the current data; a success is written. */
    public void runTransaction(Transaction.Handler handler) {
        // doTransaction runs exactly once here, never retried as the real SDK may do.
        StubStore.post(() -> {
            MutableData data = new MutableData(at(StubStore.tree, path));
            Transaction.Result result = handler.doTransaction(data);
            if (result.success) setValue(data.value);
            handler.onComplete(null, result.success, new DataSnapshot(this, at(StubStore.tree, path)));
        });
    }

    private static void put(String path, Object value) {
        StubStore.tree = with(StubStore.tree, segments(path), 0, StubStore.toPlain(value));
    }
}
