/*
 * Maps four LoginActivity buttons to their handlers by kind, each receiving the clicked view: 0
 * submits the login, 1 opens forgot password, 2 launches Google sign-in, and 3 or any other value
 * opens sign-up.
 */
package com.example.marketplace;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int kind;

    public LoginClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.onLoginButtonClick(view);
                return;
            case 1:
                activity.openForgotPassword(view);
                return;
            case 2:
                activity.launchGoogleSignIn(view);
                return;
            default:
                activity.openSignUp(view);
                return;
        }
    }
}
