/*
 * Helpers the Robolectric tests share to seed data and drive screens. Accounts and Firestore
 * documents are put straight into StubStore's static maps. Realtime Database records go through
 * FirebaseDatabase, followed by idling the main looper. Screens are opened through StartApp's next
 * and shown, which take the last started intent from the queue. click idles after each click, so
 * posted callbacks have run before the test looks at the screen.
 */
package com.example.marketplace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.StubStore;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the tests: their own data in the stand-ins, and screens opened as a user opens them. */
final class TestSupport {

    static final String PASSWORD = "password123";

    private TestSupport() {
    }

    /** An empty store, with an account that can log in with {@link #PASSWORD}. */
    static void account(String uid, String email) {
        // The entry is keyed by email and holds uid then password; a second call with the same
        // email replaces the first.
        StubStore.accounts.put(email, new String[] {uid, PASSWORD});
    }

    /**
     * Keys sit at even positions, each followed by its value: map("name", "Ann", "age", 3) gives
     * {name=Ann, age=3}. A repeated key keeps the later value, and an odd count throws at the
     * missing value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A Firestore document at path ("staff/uid"). */
    static void doc(String path, Object... keysAndValues) {
        StubStore.documents.put(path, map(keysAndValues));
    }

    /** A Realtime Database record at path ("orders/o1"). */
    static void data(String path, Object... keysAndValues) {
        // Written through the database API rather than into StubStore.tree; idle then runs the
        // callbacks posted to the main looper.
        FirebaseDatabase.getInstance().getReference(path).setValue(map(keysAndValues));
        idle();
    }

    /** The Realtime Database value at path, as stored. */
    @SuppressWarnings("unchecked")
    static Object at(String path) {
        Object node = StubStore.tree;
        // Each path segment steps one map deeper. at("orders/o1/status") gives the status under
        // orders then o1, and a missing key or a non-map node on the way yields null.
        for (String key : path.split("/")) node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        return node;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list with id on a, measured and laid out as on a tall screen, so that its rows exist. */
    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // The width is exactly 1080 and the height at most 20000, so rows are laid out and bound
        // up to that height; rows beyond it would not exist.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    /** Runs what the main looper has due, as the app's callbacks arrive there. */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The activity that from started last, created and shown as the system would. */
    static Activity next(Activity from) {
        return StartApp.next(from);
    }

    /** Opens the screen that from started last and closes it: its database listeners go with it. */
    static void closes(Activity from) {
        // The screen is fully opened and then destroyed. The watcher count must come back to its
        // earlier value, so every listener the screen adds must be removed by the time it is
        // destroyed.
        int watching = StubStore.watchers.size();
        StartApp.shown(from).pause().stop().destroy();
        assertEquals(watching, StubStore.watchers.size());
    }

    /**
     * setText only; no looper idle follows, unlike click.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** From the start screen through log-in, as a user signs in: the screen that log-in opens. */
    static Activity logIn(String email) {
        // The password typed is PASSWORD, so account(uid, email) must have been called for this
        // email first.
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(start, R.id.btnLogin);
        Activity login = next(start);
        type(login, R.id.emailInput, email);
        type(login, R.id.passwordInput, PASSWORD);
        click(login, R.id.loginBtn);
        // A second idle lets callbacks posted by the first round, such as a data read after
        // sign-in, run before the opened screen is taken.
        idle();
        return next(login);
    }

    static boolean started(Activity from, Class<? extends Activity> type) {
        // Both calls only peek, so the intent stays queued for a later next or closes.
        return shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }
}
