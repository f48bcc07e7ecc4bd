/*
 * Routes clicks on the balance payment screen to static BalancePaymentActivity handlers, passing
 * the stored activity and the clicked view. Kind 0 sends proof, kind 1 handles the QR image, and
 * kind 2 or any other value goes to upload.
 */
package com.example.marketplace;

import android.view.View;

public final class BalancePaymentClickListener implements View.OnClickListener {
    public final BalancePaymentActivity activity;
    public final int kind;

    public BalancePaymentClickListener(BalancePaymentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                BalancePaymentActivity.onSendProofClicked(activity, view);
                return;
            case 1:
                BalancePaymentActivity.onQrImageClicked(activity, view);
                return;
            default:
                BalancePaymentActivity.onUploadClicked(activity, view);
                return;
        }
    }
}
