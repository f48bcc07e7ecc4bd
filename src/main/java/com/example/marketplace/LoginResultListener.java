/*
 * Success callback for LoginActivity: mode 0 casts the result to Void for onGoogleCustomerCreated,
 * and any other mode casts it to a DocumentSnapshot for onRoleLoaded.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginResultListener implements OnSuccessListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginResultListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object o) {
        // A non-null result of the wrong type for the mode throws ClassCastException here.
        switch (mode) {
            case 0: activity.onGoogleCustomerCreated((Void) o); break;
            default: activity.onRoleLoaded((DocumentSnapshot) o); break;
        }
    }
}
