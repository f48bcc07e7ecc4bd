/*
 * Reports a successful write for one order back to BalanceActivity, keeping the order that was
 * captured when the task started.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;

public final class BalanceOrderSuccessListener implements OnSuccessListener {

    public final BalanceActivity activity;
    public final Order order;
    public final int kind;

    public BalanceOrderSuccessListener(BalanceActivity activity, Order order, int kind) {
        this.activity = activity;
        this.order = order;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        // Kind 0 completes mark-as-paid and other kinds complete proof verification. The result is
        // cast to Void, which holds for the null a Task<Void> delivers.
        switch (kind) {
            case 0:
                activity.onMarkAsPaidSuccess(order, (Void) result);
                break;
            default:
                activity.onVerifyProofSuccess(order, (Void) result);
                break;
        }
    }

}
