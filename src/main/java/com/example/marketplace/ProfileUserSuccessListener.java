/*
 * Handles ProfileUser's read results. Kind 0 receives the profile document, and any other kind
 * receives a query of followed accounts.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class ProfileUserSuccessListener implements OnSuccessListener {

    public final ProfileUser user;
    public final int kind;

    public ProfileUserSuccessListener(ProfileUser user, int kind) {
        this.user = user;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast must match the task: a kind 0 listener on a query task throws
        // ClassCastException.
        switch (kind) {
            case 0:
                user.applyProfile((DocumentSnapshot) result);
                break;
            default:
                user.showFollowingList((QuerySnapshot) result);
                break;
        }
    }

}
