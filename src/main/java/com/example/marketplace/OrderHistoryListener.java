package com.example.marketplace;

import android.view.MenuItem;

/**
 * One object serves both the bottom navigation callback and order-row clicks, forwarding each to
 * the activity's static bridges.
 */
public final class OrderHistoryListener implements T1.q_2, OrderHistoryAdapter.OnItemClickListener {
    public final OrderHistoryCollectorActivity activity;

    public OrderHistoryListener(OrderHistoryCollectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean a(MenuItem item) {
        return OrderHistoryCollectorActivity.onBottomNavItemSelected(this.activity, item);
    }

    @Override
    public final void onItemClick(Order order) {
        OrderHistoryCollectorActivity.showReceiptForOrder(this.activity, order);
    }
}
