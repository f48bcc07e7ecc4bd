// Stand-in for Firebase Auth (not served here): the signed-in account, which can be deleted.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubStore;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Deletes this account, which is signed out. */
    public Task<Void> delete() {
        // Always succeeds here; the real call may first require a recent sign-in.
        StubStore.accounts.values().removeIf(account -> account[0].equals(uid));
        if (email != null && email.equals(StubStore.signedIn)) StubStore.signedIn = null;
        return StubStore.later(null, null);
    }
}
