/*
 * Routes three HomepageActivity buttons by kind, each receiving the clicked view: 0 opens the
 * filter dialog, 1 starts the bidding screen, and 2 or any other value starts the chat list.
 */
package com.example.marketplace;

import android.view.View;

public final class HomepageClickListener implements View.OnClickListener {
    public final HomepageActivity activity;
    public final int kind;

    public HomepageClickListener(HomepageActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.showFilterDialog(view);
                return;
            case 1:
                activity.startBiddingActivity(view);
                return;
            default:
                activity.startChatListActivity(view);
                return;
        }
    }
}
