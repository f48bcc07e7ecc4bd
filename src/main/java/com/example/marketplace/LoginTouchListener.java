package com.example.marketplace;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class LoginTouchListener implements View.OnTouchListener {
    public final int mode;
    public final boolean[] flags;
    public final KeyEvent.Callback target;

    public LoginTouchListener(KeyEvent.Callback target, boolean[] flags, int mode) {
        this.mode = mode;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 0: return ((LoginActivity) target).togglePasswordVisibility(flags, view, event);
            default: return SignupActivity.onPasswordToggleTouch((EditText) target, flags, view, event);
        }
    }
}
