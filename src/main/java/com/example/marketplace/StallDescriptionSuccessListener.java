/*
 * Receives successful Task results for the stall description screen and casts each to the type its
 * kind's handler takes. Kinds 0 and 3 expect a DocumentSnapshot and kinds 1 and 2 a QuerySnapshot.
 * Kind 4 and every other value pass a Void result to the unfollow handler. A result type that does
 * not match the kind throws ClassCastException on success.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class StallDescriptionSuccessListener implements OnSuccessListener {
    public final StallDescriptionActivity activity;
    public final int kind;

    public StallDescriptionSuccessListener(StallDescriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 0:
                activity.onCustomerProfileLoaded((DocumentSnapshot) value);
                return;
            case 1:
                activity.onFollowersQueried((QuerySnapshot) value);
                return;
            case 2:
                activity.onStallDocsLoaded((QuerySnapshot) value);
                return;
            case 3:
                activity.onFollowStatusLoaded((DocumentSnapshot) value);
                return;
            default:
                activity.onUnfollowSuccess((Void) value);
                return;
        }
    }
}
