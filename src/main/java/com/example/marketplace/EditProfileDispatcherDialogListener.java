/*
 * Forwards dialog button presses on the collector edit-profile screen to that activity's handlers,
 * passing the dialog and the which code.
 */
package com.example.marketplace;

import android.content.DialogInterface;

public final class EditProfileDispatcherDialogListener implements DialogInterface.OnClickListener {

    public final EditProfileCollectorActivity activity;
    public final int kind;

    public EditProfileDispatcherDialogListener(EditProfileCollectorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the pressed button, or the list index for an item dialog, and is passed on
        // unchanged. Kinds 0 to 2 are remove-photo, logout and photo option; any other kind is
        // preview confirmation.
        switch (kind) {
            case 0:
                activity.handleRemoveConfirm(dialog, which);
                break;
            case 1:
                activity.handleLogoutConfirm(dialog, which);
                break;
            case 2:
                activity.handlePhotoOptionChosen(dialog, which);
                break;
            default:
                activity.handlePreviewConfirm(dialog, which);
                break;
        }
    }

}
