package com.example.marketplace;

import android.view.MenuItem;

import menu.MenuItemClickListener;

public final class BiddingMenuItemListener implements MenuItemClickListener {
    public final int mode;
    public final BiddingActivity activity;

    public BiddingMenuItemListener(BiddingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (mode) {
            case 0: return BiddingActivity.onDispatcherNavItemSelected(activity, item);
            default: return BiddingActivity.onUserNavItemSelected(activity, item);
        }
    }
}
