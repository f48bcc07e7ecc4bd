/*
 * Failure callback for BiddingDescriptionActivity's asynchronous work; the mode routes the
 * exception to the handler for customer info, walk-in bid, order creation, bid placement, user
 * info or, for any other value, role loading.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class BiddingDescFailureListener implements OnFailureListener {
    public final int mode;
    public final BiddingDescriptionActivity activity;

    public BiddingDescFailureListener(BiddingDescriptionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        // The exception is passed on unchanged, and this class does no reporting of its own.
        switch (mode) {
            case 0: activity.onCustomerInfoFailed(e); break;
            case 1: activity.onWalkInBidFailed(e); break;
            case 2: activity.onOrderCreateFailed(e); break;
            case 3: activity.onPlaceBidFailed(e); break;
            case 4: activity.onUserInfoFailed(e); break;
            default: activity.onRoleLoadFailed(e); break;
        }
    }
}
