// Stand-in for Google Sign-In (a sign-in service, not served here): the host answers the sign-in
// intent with resultIntent(email, displayName); a result without an account fails with ApiException
// (status 12501, sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /**
     * The activity and options are ignored here; the real getClient builds a client configured by
     * those options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Completed at once, as on the real service, so that getResult can be called right away. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        return email == null ? Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")))
                : Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra("displayName")));
    }

    /** The result Intent of a sign-in with this Google account, for the host or a test to hand back. */
    public static Intent resultIntent(String email, String displayName) {
        return new Intent().putExtra("email", email).putExtra("displayName", displayName);
    }
}
