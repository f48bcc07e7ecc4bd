// Stand-in for Firebase Auth (not served here): a Google credential, holding the stand-in ID token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
