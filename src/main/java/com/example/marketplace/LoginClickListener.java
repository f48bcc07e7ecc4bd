package com.example.marketplace;

import android.view.View;

/**
 * Routes LoginActivity clicks by kind. Kind 3 or any larger value goes to the sign-up link
 * handler, so an unlisted kind opens sign-up.
 */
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
                LoginActivity.onLoginButtonClick(activity, view);
                return;
            case 1:
                LoginActivity.openForgotPassword(activity, view);
                return;
            case 2:
                LoginActivity.handleGoogleSignOut(activity, view);
                return;
            default:
                LoginActivity.onSignUpLinkClick(activity, view);
                return;
        }
    }
}
