/*
 * Passes failed Task exceptions from the collector edit-profile screen to the matching error
 * handler on EditProfileCollectorActivity.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class EditProfileDispatcherFailureListener implements OnFailureListener {

    public final EditProfileCollectorActivity activity;
    public final int kind;

    public EditProfileDispatcherFailureListener(EditProfileCollectorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception error) {
        // Kind 0 is a failed profile update and 1 a failed image save. Any other value, including
        // a wrong one, is treated as a failed photo removal.
        switch (kind) {
            case 0:
                activity.handleUpdateFailure(error);
                break;
            case 1:
                activity.handleImageSaveFailure(error);
                break;
            default:
                activity.handleRemovePhotoFailure(error);
                break;
        }
    }

}
