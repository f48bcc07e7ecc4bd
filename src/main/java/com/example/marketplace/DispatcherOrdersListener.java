package com.example.marketplace;

import android.view.MenuItem;

/**
 * Forwards adapter and bottom-navigation callbacks to static methods on DispatcherOrdersActivity,
 * passing the held activity.
 */
public final class DispatcherOrdersListener implements DispatcherOrdersAdapter.OnOrderActionListener, MenuActionHost.MenuItemClickListener {
    public final DispatcherOrdersActivity activity;

    public DispatcherOrdersListener(DispatcherOrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return DispatcherOrdersActivity.onBottomNavItemSelected(activity, item);
    }

    @Override
    public void onCompleteOrder(DispatcherOrder order) {
        DispatcherOrdersActivity.completeOrderFor(activity, order);
    }
}
