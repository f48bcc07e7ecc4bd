// Stand-in for Firebase Auth (not served here): in-memory accounts (email, password, uid) in
// StubStore, one signed-in account, and the real service's error codes; results arrive later on the
// main looper. A Google credential signs in with its account's email, creating the account on first use.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubStore;

import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String[] account = StubStore.signedIn == null ? null : StubStore.accounts.get(StubStore.signedIn);
        return account == null ? null : new FirebaseUser(account[0], StubStore.signedIn);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // An empty email fails the task with ERROR_INVALID_EMAIL here, where the real SDK throws
        // IllegalArgumentException at the call for an empty email or password.
        String key = key(email);
        String[] account = StubStore.accounts.get(key);
        Exception error = invalidEmail(key) ? invalid("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
                : account == null ? notFound()
                : !password.equals(account[1]) ? invalid("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
                : null;
        return signIn(key, error);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(email);
        Exception error = invalidEmail(key) ? invalid("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
                : StubStore.accounts.containsKey(key) ? new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
                : password.length() < 6 ? invalid("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
                : null;
        if (error == null) StubStore.accounts.put(key, new String[] {newUid(), password});
        return signIn(key, error);
    }

    /** The stand-in ID token of a Google credential is the account's email. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String key = key(credential.idToken);
        if (!invalidEmail(key) && !StubStore.accounts.containsKey(key)) {
            StubStore.accounts.put(key, new String[] {newUid(), null});
        }
        return signIn(key, invalidEmail(key) ? invalid("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.") : null);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        String key = key(email);
        return StubStore.later(null, invalidEmail(key) ? invalid("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
                : StubStore.accounts.containsKey(key) ? null : notFound());
    }

    public void signOut() {
        StubStore.signedIn = null;
    }

    private static Task<AuthResult> signIn(String key, Exception error) {
        // The account is current at once, before the task completes; the real SDK changes the
        // current user only when the server answers.
        if (error == null) StubStore.signedIn = key;
        return StubStore.later(error == null ? new AuthResult() {} : null, error);
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private static boolean invalidEmail(String email) {
        return !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Exception invalid(String code, String message) {
        return new FirebaseAuthInvalidCredentialsException(code, message);
    }

    private static Exception notFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
