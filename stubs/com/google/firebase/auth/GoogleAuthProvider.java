// Stand-in for Firebase Auth (not served here): makes a credential from a Google Sign-In ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is ignored here.
        return new AuthCredential(idToken);
    }
}
