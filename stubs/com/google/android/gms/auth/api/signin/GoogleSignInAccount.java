// Stand-in for Google Sign-In (a sign-in service, not served here): the account the host picked.
// Its ID token is the account's email, which the Firebase Auth stand-in signs in with.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** No photo: nothing goes to the network. */
    public Uri getPhotoUrl() {
        return null;
    }
}
