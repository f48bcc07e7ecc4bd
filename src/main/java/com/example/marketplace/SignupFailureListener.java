/*
 * Forwards failures of the sign-up flow's Tasks to SignupActivity by kind: 0 for the phone check,
 * 1 for the email check, 2 for account creation, and 3 or any other value for Google sign-in. Each
 * handler receives the task's exception unchanged.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class SignupFailureListener implements OnFailureListener {
    public final SignupActivity activity;
    public final int kind;

    public SignupFailureListener(SignupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (kind) {
            case 0:
                activity.onPhoneCheckFailed(exception);
                return;
            case 1:
                activity.onEmailCheckFailed(exception);
                return;
            case 2:
                activity.onAccountCreateFailure(exception);
                return;
            default:
                activity.onGoogleSignInFailure(exception);
                return;
        }
    }
}
