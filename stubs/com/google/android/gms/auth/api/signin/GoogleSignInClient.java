// Stand-in for Google Sign-In (a sign-in service, not served here): its sign-in intent goes to the
// host, which answers with GoogleSignIn.resultIntent(...) or with no account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubStore;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        // Forgets no account here, unlike the real client's sign-out.
        return StubStore.later(null, null);
    }
}
