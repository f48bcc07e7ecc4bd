/*
 * Routes a task's success result to one of four handlers on EditProfileCollectorActivity, chosen
 * by the index fixed when the listener is built. The untyped result is cast to whatever type that
 * handler expects.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class EditProfileDispatcherSuccessListener implements OnSuccessListener {
    public final int callbackIndex;
    public final EditProfileCollectorActivity activity;

    public EditProfileDispatcherSuccessListener(EditProfileCollectorActivity activity, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // Only index 2 expects a DocumentSnapshot and the rest cast to Void, so an index paired
        // with a task of another result type throws ClassCastException here. Any index outside 0–2
        // goes to photo removal.
        switch (callbackIndex) {
            case 0:
                activity.handleImageSaveSuccess((Void) result);
                break;
            case 1:
                activity.handleUpdateSuccess((Void) result);
                break;
            case 2:
                activity.handleProfileLoaded((DocumentSnapshot) result);
                break;
            default:
                activity.handleRemovePhotoSuccess((Void) result);
                break;
        }
    }
}
