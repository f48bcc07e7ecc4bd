/*
 * Routes a Firestore task result to ProfileDispatcherActivity by the index fixed at construction.
 * It casts the untyped result to the snapshot type the chosen handler takes.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class ProfileDispatcherQuerySuccessListener implements OnSuccessListener {
    public final int callbackIndex;
    public final ProfileDispatcherActivity activity;

    public ProfileDispatcherQuerySuccessListener(ProfileDispatcherActivity activity, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // Index 0 must be paired with a single-document read. Every other index is cast to
        // QuerySnapshot, so pairing it with a document read throws ClassCastException.
        switch (callbackIndex) {
            case 0:
                activity.onUserProfileLoaded((DocumentSnapshot) result);
                break;
            default:
                activity.onFollowersLoaded((QuerySnapshot) result);
                break;
        }
    }
}
