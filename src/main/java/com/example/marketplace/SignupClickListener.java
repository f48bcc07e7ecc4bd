/*
 * Routes SignupActivity button clicks by kind: 0 registers the user, 1 signs out of Google, and 2
 * or any other value shows the birth date picker. Only kind 1 passes the clicked view on.
 */
package com.example.marketplace;

import android.view.View;

public final class SignupClickListener implements View.OnClickListener {
    public final SignupActivity activity;
    public final int kind;

    public SignupClickListener(SignupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.registerUser();
                return;
            case 1:
                activity.signOutOfGoogle(view);
                return;
            default:
                activity.showBirthDatePicker();
                return;
        }
    }
}
