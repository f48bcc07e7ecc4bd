/*
 * Ties one AlertDialog to a view so that tapping the view closes that dialog.
 */
package com.example.marketplace;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Close and cancel listener shared by many screens: every kind dismisses the dialog.
 */
public final class ActivityClickListener implements View.OnClickListener {

    /**
     * The dialog is fixed at construction, so one listener instance can only ever close this one
     * dialog.
     */
    public final AlertDialog dialog;
    public final int kind;

    public ActivityClickListener(AlertDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind only picks a branch, and kinds 0 to 10 and the default all end in the same dismiss
        // call. Any int works, including negative or out-of-range values, and the dialog closes
        // the same way whatever kind is set.
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

}
