package com.example.marketplace;

import android.view.View;

public final class BiddingDescClickListener implements View.OnClickListener {
    public final int mode;
    public final BiddingDescriptionActivity activity;

    public BiddingDescClickListener(BiddingDescriptionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: BiddingDescriptionActivity.onBackClickedBridge(activity, view); break;
            case 1: BiddingDescriptionActivity.onWalkInSaleClickedBridge(activity, view); break;
            case 2: BiddingDescriptionActivity.onPlaceBidClickedBridge(activity, view); break;
            case 3: BiddingDescriptionActivity.onPaymentMethodClickedBridge(activity, view); break;
            case 4: BiddingDescriptionActivity.onImageClickedBridge(activity, view); break;
            default: BiddingDescriptionActivity.onMessageButtonClickedBridge(activity, view); break;
        }
    }
}
