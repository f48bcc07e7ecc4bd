package com.example.marketplace;

import android.content.DialogInterface;

/**
 * One listener serves several dialogs. The action code picks the handler, and the button or item
 * index which is passed through unchanged.
 */
public final class EditProfileDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final EditProfileCollectorActivity activity;

    public EditProfileDialogListener(EditProfileCollectorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                this.activity.handlePreviewConfirm(dialog, which);
                break;
            case 1:
                this.activity.handleRemoveConfirm(dialog, which);
                break;
            case 2:
                this.activity.handleLogoutConfirm(dialog, which);
                break;
            // Codes above 2 reach the photo option handler. For list dialogs, which is the tapped
            // item's position.
            default:
                this.activity.handlePhotoOptionChosen(dialog, which);
                break;
        }
    }
}
