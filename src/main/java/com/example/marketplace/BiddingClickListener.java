package com.example.marketplace;

import android.view.View;

public final class BiddingClickListener implements View.OnClickListener {
    public final int mode;
    public final BiddingActivity activity;

    public BiddingClickListener(BiddingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: BiddingActivity.onFilterButtonClick(activity, view); break;
            default: BiddingActivity.onMessageButtonClick(activity, view); break;
        }
    }
}
