/*
 * Click handler for BiddingActivity: mode 0 opens the filter dialog, and any other mode starts
 * ChatListActivity with the activity as context.
 */
package com.example.marketplace;

import android.content.Intent;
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
        // Each instance serves one action, because the mode never changes after construction.
        switch (mode) {
            case 0: activity.showFilterDialog(); break;
            default: activity.startActivity(new Intent(activity, ChatListActivity.class)); break;
        }
    }
}
