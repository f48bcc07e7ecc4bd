/*
 * Sends dialog button presses to EditProfileUser's static handlers for kinds 0 to 2, and to
 * BiddingDescriptionActivity for any other kind.
 */
package com.example.marketplace;

import android.content.DialogInterface;

public final class UserDialogListener implements DialogInterface.OnClickListener {

    public final androidx.appcompat.app.AppCompatActivity owner;
    public final int kind;

    public UserDialogListener(androidx.appcompat.app.AppCompatActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The owner is cast only when the click arrives, so kind must match the activity passed
        // in. which is forwarded untouched so the handlers can tell buttons or list items apart.
        switch (kind) {
            case 0:
                EditProfileUser.onPreviewConfirmed((EditProfileUser) owner, dialog, which);
                break;
            case 1:
                EditProfileUser.onPhotoOptionChosen((EditProfileUser) owner, dialog, which);
                break;
            case 2:
                EditProfileUser.onRemovePhotoConfirmed((EditProfileUser) owner, dialog, which);
                break;
            default:
                ((BiddingDescriptionActivity) owner).onPaymentChoiceSelected(dialog, which);
                break;
        }
    }

}
