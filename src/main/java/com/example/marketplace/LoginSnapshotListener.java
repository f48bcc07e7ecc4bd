/*
 * Success callback for LoginActivity that pairs a fetched DocumentSnapshot with the uid and email
 * captured at construction; mode 0 feeds the customer lookup and any other mode the email
 * verification check.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginSnapshotListener implements OnSuccessListener {
    public final int mode;
    public final String uid;
    public final String email;
    public final LoginActivity activity;

    public LoginSnapshotListener(LoginActivity activity, String uid, String email, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uid = uid;
        this.email = email;
    }

    /**
     * uid and email are fixed per instance, so each lookup needs its own listener carrying that
     * user's values.
     */
    @Override
    public final void onSuccess(Object o) {
        switch (mode) {
            case 0: activity.onCustomerLookup(uid, email, (DocumentSnapshot) o); break;
            default: activity.onEmailVerificationChecked(uid, email, (DocumentSnapshot) o); break;
        }
    }
}
