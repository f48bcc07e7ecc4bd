/*
 * Forwards a failed Task's exception, with the stored activity, to one of three static failure
 * handlers in BalancePaymentActivity chosen by kind. Kind 0 covers the proof send, kind 1 the
 * staff query, and kind 2 or any other value the dispatcher QR load.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class BalancePaymentFailureListener implements OnFailureListener {
    public final BalancePaymentActivity activity;
    public final int kind;

    public BalancePaymentFailureListener(BalancePaymentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (kind) {
            case 0:
                BalancePaymentActivity.onProofSendFailure(activity, exception);
                return;
            case 1:
                BalancePaymentActivity.onStaffQueryFailure(activity, exception);
                return;
            default:
                BalancePaymentActivity.onDispatcherQrLoadFailure(activity, exception);
                return;
        }
    }
}
