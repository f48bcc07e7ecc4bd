/*
 * Failure callback for LoginActivity: mode 0 reports a failed staff lookup, 1 a failed profile
 * save, 2 a failed role load, and any other value a failed Google customer lookup.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class LoginFailureListener implements OnFailureListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginFailureListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        // Only the exception reaches the activity, so a handler knows its context only from which
        // mode built this listener.
        switch (mode) {
            case 0: activity.onStaffLookupFailure(e); break;
            case 1: activity.onSaveProfileFailure(e); break;
            case 2: activity.onRoleLoadFailure(e); break;
            default: activity.onGoogleCustomerLookupFailure(e); break;
        }
    }
}
