// Stand-in for Firebase Auth (not served here): bad email, password or credential
// (ERROR_INVALID_EMAIL, ERROR_WRONG_PASSWORD, ERROR_INVALID_CREDENTIAL).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
