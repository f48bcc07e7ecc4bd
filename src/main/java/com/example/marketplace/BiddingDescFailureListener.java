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
        switch (mode) {
            case 0: BiddingDescriptionActivity.onCustomerInfoFailedBridge(activity, e); break;
            case 1: BiddingDescriptionActivity.onWalkInBidFailedBridge(activity, e); break;
            case 2: BiddingDescriptionActivity.onOrderCreateFailedBridge(activity, e); break;
            case 3: BiddingDescriptionActivity.onPlaceBidFailedBridge(activity, e); break;
            case 4: BiddingDescriptionActivity.onUserInfoFailedBridge(activity, e); break;
            default: BiddingDescriptionActivity.onRoleLoadFailedBridge(activity, e); break;
        }
    }
}
