/*
 * Dispatches a click on a view inside an AlertDialog by kind: kinds 1 and 2 pass the dialog and
 * the clicked view to static handlers, while kind 0 and every other value just dismiss the dialog.
 */
package com.example.marketplace;

import android.app.AlertDialog;
import android.view.View;

public final class AlertDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int kind;

    public AlertDialogClickListener(AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                HomepageDispatcherActivity.dismissDialog(dialog, view);
                return;
            case 2:
                OrderAdapter.onCancelRejectClick(dialog, view);
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
