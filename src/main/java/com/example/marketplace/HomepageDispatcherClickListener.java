/*
 * Calls static HomepageDispatcherActivity handlers for the dispatcher homepage buttons, passing
 * the stored activity and the clicked view. Kind 0 shows the filter dialog, kind 1 opens bidding,
 * and kind 2 or any other value opens chats.
 */
package com.example.marketplace;

import android.view.View;

public final class HomepageDispatcherClickListener implements View.OnClickListener {
    public final HomepageDispatcherActivity activity;
    public final int kind;

    public HomepageDispatcherClickListener(HomepageDispatcherActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                HomepageDispatcherActivity.showFilterDialog(activity, view);
                return;
            case 1:
                HomepageDispatcherActivity.openBidding(activity, view);
                return;
            default:
                HomepageDispatcherActivity.openChats(activity, view);
                return;
        }
    }
}
