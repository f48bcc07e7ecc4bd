/*
 * Each callback makes one call on the activity, so an order adapter and a bottom bar can share one
 * instance that holds no state besides the activity reference.
 */
package com.example.marketplace;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Forwards adapter and bottom-navigation callbacks to the held DispatcherOrdersActivity.
 */
public final class DispatcherOrdersListener implements DispatcherOrdersAdapter.OnOrderActionListener, NavigationBarView.OnItemSelectedListener {
    public final DispatcherOrdersActivity activity;

    public DispatcherOrdersListener(DispatcherOrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // A true result from the activity makes the bar show the tapped item as selected.
        return activity.onBottomNavItemSelected(item);
    }

    @Override
    public void onCompleteOrder(DispatcherOrder order) {
        activity.completeOrder(order);
    }
}
