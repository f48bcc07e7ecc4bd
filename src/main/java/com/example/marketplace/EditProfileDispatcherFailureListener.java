package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure callback for edit-profile tasks. The kind value selects which failure path runs.
 */
public final class EditProfileDispatcherFailureListener implements OnFailureListener {

    public final EditProfileDispatcherActivity activity;
    public final int kind;

    public EditProfileDispatcherFailureListener(EditProfileDispatcherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception error) {
        // Every kind above 1, and any negative kind, is treated as a photo-removal failure.
        switch (kind) {
            case 0:
                EditProfileDispatcherActivity.onUpdateFailure(activity, error);
                break;
            case 1:
                EditProfileDispatcherActivity.onImageSaveFailure(activity, error);
                break;
            default:
                EditProfileDispatcherActivity.onRemovePhotoFailure(activity, error);
                break;
        }
    }

}
