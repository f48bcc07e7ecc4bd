/*
 * Hands a Firestore task result to ProfileCollectorActivity by a fixed action code, casting it to
 * the snapshot type that handler takes. Code 1 expects a QuerySnapshot for the dispatcher lookup.
 * Codes 0 and 2 and the default expect a single DocumentSnapshot for the dispatcher stall, the
 * staff stall and the user profile. A task of any other result type fails the cast.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class ProfileSuccessListener implements OnSuccessListener {
    public final int action;
    public final ProfileCollectorActivity activity;

    public ProfileSuccessListener(ProfileCollectorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.action) {
            case 0:
                this.activity.onDispatcherStallLoaded((DocumentSnapshot) result);
                break;
            case 1:
                this.activity.onDispatcherLoaded((QuerySnapshot) result);
                break;
            case 2:
                this.activity.onStaffStallLoaded((DocumentSnapshot) result);
                break;
            default:
                this.activity.onUserProfileLoaded((DocumentSnapshot) result);
                break;
        }
    }
}
