/*
 * Handles a DialogInterface button press by kind. Kinds 3 and 4 pass the dialog and the pressed
 * button index to static handlers in EditProfileUser and OrderAdapter, while kinds 0, 1, 2, 5, 6
 * and every other value only dismiss the dialog, so kind changes behaviour only for 3 and 4.
 */
package com.example.marketplace;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                EditProfileUser.onFullImageDismiss(dialogInterface, which);
                return;
            case 4:
                OrderAdapter.onDialogDismiss(dialogInterface, which);
                return;
            case 5:
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
