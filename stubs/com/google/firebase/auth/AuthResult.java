// Stand-in for Firebase Auth (not served here): the result of a sign-in; the code reads none of it.
package com.google.firebase.auth;

/**
 * Declares no getUser(), unlike Firebase's interface.
 */
public interface AuthResult {
}
