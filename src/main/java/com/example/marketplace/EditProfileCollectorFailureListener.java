/*
 * Routes a Play services task failure to one of three failure handlers on
 * EditProfileCollectorActivity, chosen by the index fixed when the listener is built.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class EditProfileCollectorFailureListener implements OnFailureListener {
    public final int callbackIndex;
    public final EditProfileCollectorActivity activity;

    public EditProfileCollectorFailureListener(EditProfileCollectorActivity activity, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        // Index 0 goes to the update handler and 1 to photo removal; any other value, negative
        // ones included, falls through to the image-save handler.
        switch (callbackIndex) {
            case 0:
                activity.handleUpdateFailure(e);
                break;
            case 1:
                activity.handleRemovePhotoFailure(e);
                break;
            default:
                activity.handleImageSaveFailure(e);
                break;
        }
    }
}
