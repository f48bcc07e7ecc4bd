/*
 * Bottom navigation selection handler for BiddingActivity: mode 0 delegates to the dispatcher menu
 * handler and any other mode to the user menu handler.
 */
package com.example.marketplace;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

public final class BiddingMenuItemListener implements NavigationBarView.OnItemSelectedListener {
    public final int mode;
    public final BiddingActivity activity;

    public BiddingMenuItemListener(BiddingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // The boolean comes straight from the activity and tells the navigation view whether to
        // show the item as selected.
        switch (mode) {
            case 0: return activity.onDispatcherNavItemSelected(item);
            default: return activity.onUserNavItemSelected(item);
        }
    }
}
