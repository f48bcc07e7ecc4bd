/*
 * Passes a Firebase task's success result to EditProfileCollectorActivity, choosing the handler by
 * the action code fixed at construction. The result is cast to the type that handler takes: Void
 * for update (0), photo removal (1) and image save (any other code), and DocumentSnapshot for the
 * profile load (2). A listener attached to a task of another result type therefore fails the cast.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class EditProfileSuccessListener implements OnSuccessListener {
    public final int action;
    public final EditProfileCollectorActivity activity;

    public EditProfileSuccessListener(EditProfileCollectorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.action) {
            case 0:
                this.activity.handleUpdateSuccess((Void) result);
                break;
            case 1:
                this.activity.handleRemovePhotoSuccess((Void) result);
                break;
            case 2:
                this.activity.handleProfileLoaded((DocumentSnapshot) result);
                break;
            default:
                this.activity.handleImageSaveSuccess((Void) result);
                break;
        }
    }
}
