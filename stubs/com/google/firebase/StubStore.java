// Stand-in for the Firebase backend (not served here): the one in-memory store of this process behind
// the Auth, Firestore and Realtime Database stand-ins, with their shared helpers, reset() and load().
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public final class StubStore {
    /** Auth accounts: email -> {uid, password (null for Google accounts)}; email of the signed-in one. */
    public static final Map<String, String[]> accounts = new TreeMap<>();
    public static String signedIn;
    /** Firestore documents by path ("customers/uid"), each an unchanging map (replaced on write). */
    public static final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    /** Realtime Database root: nested maps, replaced along the path on write, never changed in place. */
    public static Object tree;
    /** Registered listeners; each delivers when its data differs from what it delivered last. */
    public static final List<Watcher> watchers = new ArrayList<>();

    /** Realtime Database key order: integer keys first by value, then the others as strings. */
    public static final Comparator<String> KEYS = (a, b) -> {
        Long x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private StubStore() {}

    private static Long asInt(String key) {
        // Ten-digit keys are always strings here, though the Realtime Database orders those within
        // the 32-bit range as integers.
        return key.matches("-?\\d{1,9}") ? Long.valueOf(key) : null;
    }

    /** Empties the store and drops every listener (tests call it between tests). */
    public static void reset() {
        accounts.clear();
        signedIn = null;
        documents.clear();
        tree = null;
        watchers.clear();
    }

    /**
     * Replaces the store with a data file: {"accounts": [{uid, email, password}], "firestore":
     * {"collection/doc": {fields}}, "database": {tree}}. A string "now", "now+N" or "now-N" becomes
     * the current time in ms plus or minus N.
     */
    @SuppressWarnings("unchecked")
    public static void load(InputStream in) throws Exception {
        Map<String, Object> data = (Map<String, Object>) json(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        reset();
        for (Object account : (List<Object>) data.get("accounts")) {
            Map<String, Object> a = (Map<String, Object>) account;
            accounts.put((String) a.get("email"), new String[] {(String) a.get("uid"), (String) a.get("password")});
        }
        for (Map.Entry<String, Object> doc : ((Map<String, Object>) data.get("firestore")).entrySet()) {
            documents.put(doc.getKey(), (Map<String, Object>) doc.getValue());
        }
        tree = data.get("database");
    }

    private static Object json(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>(KEYS);
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(json(((JSONArray) value).get(i)));
            return list;
        }
        if (value instanceof String && ((String) value).matches("now([+-]\\d+)?")) {
            String offset = ((String) value).substring(3);
            return System.currentTimeMillis() + (offset.isEmpty() ? 0 : Long.parseLong(offset));
        }
        return value == JSONObject.NULL ? null : toPlain(value);
    }

    /** Runs r later on the main looper, as the real SDKs deliver results and events. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A real Task that completes later on the main looper with result, or fails with error. */
    public static <T> Task<T> later(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }

    /** After a write: every listener still registered then looks at the data once more. */
    public static void changed() {
        post(() -> {
            for (Watcher w : new ArrayList<>(watchers)) if (watchers.contains(w)) w.run();
        });
    }

    /**
     * Registers listener: later, and after every write that changes what state gives, deliver gets
     * (what it got last time or null, state now).
     */
    public static void watch(Object listener, Supplier<Object> state, BiConsumer<Object, Object> deliver) {
        Watcher w = new Watcher(listener, state, deliver);
        watchers.add(w);
        post(() -> {
            if (watchers.contains(w)) w.run();
        });
    }

    public static void unwatch(Object listener) {
        watchers.removeIf(w -> w.listener == listener);
    }

    public static final class Watcher implements Runnable {
        final Object listener;
        final Supplier<Object> state;
        final BiConsumer<Object, Object> deliver;
        Object last;
        boolean delivered;

        Watcher(Object listener, Supplier<Object> state, BiConsumer<Object, Object> deliver) {
            this.listener = listener;
            this.state = state;
            this.deliver = deliver;
        }

        @Override
        public void run() {
            Object now = state.get();
            if (delivered && Objects.equals(now, last)) return;
            Object before = last;
            last = now;
            delivered = true;
            deliver.accept(before, now);
        }
    }

    /**
     * A value as stored: whole numbers as Long, other numbers as Double, maps (without null values;
     * empty ones are absent) and POJOs (their getters and public fields) as key-ordered maps;
     * ServerValue.TIMESTAMP ({".sv": "timestamp"}) as the current time.
     */
    public static Object toPlain(Object value) {
        // Lists are stored as lists, which have no children here; the Realtime Database stores
        // them as maps keyed 0, 1, 2 and so on.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof List) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> out = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            // The time comes from the local clock at write, where the real server fills in its own
            // time.
            if ("timestamp".equals(((Map<?, ?>) value).get(".sv"))) return System.currentTimeMillis();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = toPlain(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        try {
            // Annotations such as @Exclude and @PropertyName are not read here, unlike Firebase's
            // mapper, so every public field and getter is written under its plain name.
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) out.put(f.getName(), toPlain(f.get(value)));
            }
            for (Method m : value.getClass().getMethods()) {
                String n = m.getName();
                boolean getter = n.startsWith("get") && n.length() > 3 && !n.equals("getClass")
                        || n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class;
                if (getter && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())) {
                    out.put(property(n), toPlain(m.invoke(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        out.values().removeIf(v -> v == null);
        return out.isEmpty() ? null : out;
    }

    /** Property name of an accessor as Firebase derives it: prefix dropped, leading capitals lowered. */
    private static String property(String method) {
        char[] c = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /**
     * A stored value as type: numbers converted to the numeric type asked for, maps into a class
     * through its setters, else the field of that name (any visibility), as Firebase maps them.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromPlain(Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> boxed = type == int.class ? Integer.class : type == long.class ? Long.class
                : type == double.class ? Double.class : type == float.class ? Float.class
                : type == boolean.class ? Boolean.class : type;
        if (value instanceof Number && Number.class.isAssignableFrom(boxed) && !boxed.isInstance(value)) {
            Number n = (Number) value;
            value = boxed == Integer.class ? (Object) n.intValue() : boxed == Long.class ? (Object) n.longValue()
                    : boxed == Float.class ? (Object) n.floatValue() : (Object) n.doubleValue();
        }
        if (boxed.isInstance(value)) return (T) value;
        if (!(value instanceof Map)) {
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T object = ctor.newInstance();
            Map<String, Method> setters = new LinkedHashMap<>();
            for (Method m : type.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1) {
                    setters.put(property(m.getName()), m);
                }
            }
            // Keys with neither setter nor field are skipped silently here, where Firebase's
            // mapper logs a warning.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    setter.invoke(object, fromPlain(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                    try {
                        Field f = c.getDeclaredField(e.getKey());
                        f.setAccessible(true);
                        f.set(object, fromPlain(e.getValue(), f.getType()));
                        break;
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
