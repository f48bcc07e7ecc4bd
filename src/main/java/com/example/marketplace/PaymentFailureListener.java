/*
 * Sends a failed Play services Task's exception to one PaymentActivity handler chosen by the index
 * fixed at construction: 0 to showCustomerInfoError, 1 to showQrLoadError, 2 to
 * showSendOrderError, and any other value to fallBackToStallQr.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class PaymentFailureListener implements OnFailureListener {
    public final int index;
    public final PaymentActivity activity;

    public PaymentFailureListener(PaymentActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (index) {
            case 0: activity.showCustomerInfoError(e); break;
            case 1: activity.showQrLoadError(e); break;
            case 2: activity.showSendOrderError(e); break;
            default: activity.fallBackToStallQr(e); break;
        }
    }
}
