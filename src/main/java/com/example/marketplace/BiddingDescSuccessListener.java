/*
 * Success callback for BiddingDescriptionActivity that passes on two captured strings together
 * with the task result. Mode 0 expects a DocumentSnapshot for customer info. Mode 1 and every
 * other mode expect a Void result, for a placed walk-in bid and a created bid order.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class BiddingDescSuccessListener implements OnSuccessListener {
    public final int mode;
    public final String firstValue;
    public final String secondValue;
    public final BiddingDescriptionActivity activity;

    public BiddingDescSuccessListener(BiddingDescriptionActivity activity, String firstValue, String secondValue, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void onSuccess(Object result) {
        // firstValue and secondValue keep the same order in every handler, and a null result casts
        // to either type without error.
        switch (mode) {
            case 0: activity.onCustomerInfoLoaded(firstValue, secondValue, (DocumentSnapshot) result); break;
            case 1: activity.onWalkInBidPlaced(firstValue, secondValue, (Void) result); break;
            default: activity.onBidOrderCreated(firstValue, secondValue, (Void) result); break;
        }
    }
}
