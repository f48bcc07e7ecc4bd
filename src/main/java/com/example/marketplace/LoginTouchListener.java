/*
 * Touch handler for password-visibility toggling. Mode 0 casts target to LoginActivity and calls
 * its instance method; other modes call SignupActivity's static handler with target as the
 * EditText.
 */
package com.example.marketplace;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class LoginTouchListener implements View.OnTouchListener {
    public final int mode;
    /**
     * The array is shared by reference, so a change the handler makes to it is still there on the
     * next touch.
     */
    public final boolean[] passwordVisible;
    public final KeyEvent.Callback target;

    public LoginTouchListener(KeyEvent.Callback target, boolean[] passwordVisible, int mode) {
        this.mode = mode;
        this.target = target;
        this.passwordVisible = passwordVisible;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The boolean returned is the handler's answer to whether the touch was consumed.
        switch (mode) {
            case 0: return ((LoginActivity) target).togglePasswordVisibility(passwordVisible, view, event);
            default: return SignupActivity.onPasswordToggleTouch((EditText) target, passwordVisible, view, event);
        }
    }
}
