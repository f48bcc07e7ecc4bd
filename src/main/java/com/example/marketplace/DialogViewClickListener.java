package com.example.marketplace;

import android.app.Dialog;
import android.view.View;

/**
 * Holds only the dialog, and the static handlers receive it with the clicked view. Kind 2 and any
 * larger value only dismiss the dialog.
 */
public final class DialogViewClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogViewClickListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                BalancePaymentActivity.dismissFullscreenDialog(dialog, view);
                return;
            case 1:
                ChatActivity.dismissDialogOnClick(dialog, view);
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
