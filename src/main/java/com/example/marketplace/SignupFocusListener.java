/*
 * Forwards focus changes on the signup fields to SignupActivity, with one listener per field.
 */
package com.example.marketplace;

import android.view.View;

public final class SignupFocusListener implements View.OnFocusChangeListener {

    public final SignupActivity activity;
    public final int kind;

    public SignupFocusListener(SignupActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // hasFocus is true when a field gains focus and false when it loses it, and it is passed
        // on unchanged. Kinds 0 to 5 are first name, last name, email, password, confirm password
        // and address. Every other value goes to the phone handler.
        switch (kind) {
            case 0:
                activity.onFirstNameFocusChanged(view, hasFocus);
                break;
            case 1:
                activity.onLastNameFocusChanged(view, hasFocus);
                break;
            case 2:
                activity.onEmailFocusChanged(view, hasFocus);
                break;
            case 3:
                activity.onPasswordFocusChanged(view, hasFocus);
                break;
            case 4:
                activity.onConfirmPasswordFocusChanged(view, hasFocus);
                break;
            case 5:
                activity.onAddressFocusChanged(view, hasFocus);
                break;
            default:
                activity.onPhoneFocusChanged(view, hasFocus);
                break;
        }
    }

}
