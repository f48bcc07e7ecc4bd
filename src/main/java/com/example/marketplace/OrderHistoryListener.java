package com.example.marketplace;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

/**
 * One object serves both the bottom navigation callback and order-row clicks, forwarding each to
 * the activity's handlers.
 */
public final class OrderHistoryListener implements NavigationBarView.OnItemSelectedListener, OrderHistoryAdapter.OnItemClickListener {
    public final OrderHistoryCollectorActivity activity;

    public OrderHistoryListener(OrderHistoryCollectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        return this.activity.onBottomNavItemSelected(item);
    }

    @Override
    public final void onItemClick(Order order) {
        this.activity.showReceiptDialog(order);
    }
}
