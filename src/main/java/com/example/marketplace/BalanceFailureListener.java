/*
 * Sends a failed Task's exception to BalanceActivity. Kind 0 reports a failed mark-as-paid write,
 * and any other kind reports a failed proof verification.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class BalanceFailureListener implements OnFailureListener {

    public final BalanceActivity activity;
    public final int kind;

    public BalanceFailureListener(BalanceActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception error) {
        // The exception is passed on unchanged; this class adds no message or handling of its own.
        switch (kind) {
            case 0:
                activity.onMarkAsPaidFailure(error);
                break;
            default:
                activity.onVerifyProofFailure(error);
                break;
        }
    }

}
