// Stand-in for Google Sign-In (a sign-in service, not served here): the options the code builds;
// the stand-in needs none of them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            // Shared default here; the real builder makes new options.
            return DEFAULT_SIGN_IN;
        }
    }
}
