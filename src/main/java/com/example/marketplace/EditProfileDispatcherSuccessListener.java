package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * The raw OnSuccessListener lets one class take both Void and DocumentSnapshot results; the index
 * decides the cast.
 */
public final class EditProfileDispatcherSuccessListener implements OnSuccessListener {
    public final int callbackIndex;
    public final EditProfileDispatcherActivity activity;

    public EditProfileDispatcherSuccessListener(EditProfileDispatcherActivity activity, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object doc) {
        switch (callbackIndex) {
            case 0:
                EditProfileDispatcherActivity.onImageSaved(activity, (Void) doc);
                break;
            case 1:
                EditProfileDispatcherActivity.onProfileUpdated(activity, (Void) doc);
                break;
            case 2:
                // Only index 2 expects a DocumentSnapshot. Pairing it with a task of another
                // result type throws ClassCastException.
                EditProfileDispatcherActivity.onProfileLoaded(activity, (DocumentSnapshot) doc);
                break;
            // Void casts pass only for null results, which is what Void tasks deliver.
            default:
                EditProfileDispatcherActivity.onPhotoRemoved(activity, (Void) doc);
                break;
        }
    }
}
