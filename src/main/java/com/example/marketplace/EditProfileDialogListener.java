package com.example.marketplace;

import android.content.DialogInterface;

/**
 * One listener serves several dialogs. The action code picks the handler, and the button or item
 * index i is passed through unchanged.
 */
public final class EditProfileDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final EditProfileCollectorActivity activity;

    public EditProfileDialogListener(EditProfileCollectorActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                this.activity.handlePreviewConfirm(dialogInterface, i);
                break;
            case 1:
                this.activity.handleRemoveConfirm(dialogInterface, i);
                break;
            case 2:
                this.activity.handleLogoutConfirm(dialogInterface, i);
                break;
            // Codes above 2 reach the photo option handler. For list dialogs, i is the tapped
            // item's position.
            default:
                this.activity.handlePhotoOptionChosen(dialogInterface, i);
                break;
        }
    }
}
