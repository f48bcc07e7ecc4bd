/*
 * Click handler for BiddingDescriptionActivity whose mode picks one of six actions: closing the
 * screen (0), then walk-in sale, placing a bid, payment method and fullscreen image, and opening
 * chat.
 */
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
        // Any mode above 4 or below 0 falls through to openChat, so mode 7 also opens chat.
        switch (mode) {
            case 0: activity.finish(); break;
            case 1: activity.openWalkInSale(); break;
            case 2: activity.onPlaceBidClicked(); break;
            case 3: activity.onPaymentMethodClicked(); break;
            case 4: activity.showFullscreenImage(); break;
            default: activity.openChat(); break;
        }
    }
}
