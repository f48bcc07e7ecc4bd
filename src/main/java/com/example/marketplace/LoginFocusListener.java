/*
 * Focus-change handler for LoginActivity's inputs: mode 0 forwards to the email handler and any
 * other mode to the password handler, passing the view and focus flag through unchanged.
 */
package com.example.marketplace;

import android.view.View;

public final class LoginFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginFocusListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: activity.handleEmailFocusChange(view, hasFocus); break;
            default: activity.handlePasswordFocusChange(view, hasFocus); break;
        }
    }
}
